package fun.tgs.music.fragments;

/**
 * Runs on the UI thread when a link lookup ends.
 */
class SearchTracksResultFragment$4$1
	implements Runnable
{

	final SearchTracksResultFragment$4 searchEvent;

	SearchTracksResultFragment$4$1(SearchTracksResultFragment$4 searchEvent)
	{
		this.searchEvent = searchEvent;
	}

	@Override
	public void run()
	{
		if (searchEvent.fragment.mAdapter == null)
		{
			return;
		} else
		{
			searchEvent.fragment.mAdapter.clearProgressBar();
			// When no link was found, playback skips to the following track.
			if (!searchEvent.isFonded)
			{
				searchEvent.fragment.mAdapter.playNext();
			}
			return;
		}
	}
}
