/*
 * Runs in the background to fill PlayerFragment.mTrackImage with an image URL for the fragment's
 * mTrackArtist. Then, on the UI thread, it either hands off to refreshRemoteArt or hides ivImage.
 * doInBackground writes the shared field and onPostExecute reads it.
 */
package fun.tgs.music.fragments;

import android.view.View;

import a.a.a.d;
import de.umass.lastfm.ImageSize;

import fun.tgs.music.tools.AsyncTask;
import fun.tgs.music.tools.Logger;

class LoadImageByArtistTask extends AsyncTask<Void, Void, Void>
{

	final PlayerFragment fragment;

	LoadImageByArtistTask(PlayerFragment fragment)
	{
		this.fragment = fragment;
	}

	protected Void doInBackground(Void[] params)
	{
		d artist = null;
		try
		{
			artist = d.getInfo(this.fragment.mTrackArtist, "YOUR_LASTFM_API_KEY");
		}
		catch (Exception e)
		{
			Logger.debug(this, e);
		}

		// A thrown exception or a null result both end here, and the empty string is treated by
		// onPostExecute like a missing image.
		if (artist == null)
		{
			this.fragment.mTrackImage = "";
		}
		else
		{
			// A detached fragment keeps its old mTrackImage.
			if (this.fragment.isAdded() && fragment.getActivity() != null)
			{
				this.fragment.mTrackImage = artist.getImageURL(ImageSize.EXTRALARGE);
				if (this.fragment.mTrackImage == null)
				{
					this.fragment.mTrackImage = getExistImage(artist);
				}
			}
		}
		return null;
	}

	/**
	 * Tries ORIGINAL, HUGE, LARGE, then MEGA and returns the first non-null URL, or an empty
	 * string, so the result is never null.
	 */
	public String getExistImage(d artist)
	{
		String image = artist.getImageURL(ImageSize.ORIGINAL);
		if (image == null)
		{
			image = artist.getImageURL(ImageSize.HUGE);
			if (image == null)
			{
				image = artist.getImageURL(ImageSize.LARGE);
				{
					if (image == null)
					{
						image = artist.getImageURL(ImageSize.MEGA);
						{
							if (image == null)
							{
								image = "";
							}
						}
					}
				}
			}
		}
		return image;
	}


	protected void onPostExecute(Void v)
	{
		// Only a non-empty URL reaches refreshRemoteArt, so ImageLoader is never asked to load an
		// empty one from here.
		if (this.fragment.mTrackImage != null && this.fragment.mTrackImage.length() > 0)
		{
			this.fragment.refreshRemoteArt();
		}
		else
		{
			this.fragment.ivImage.setVisibility(View.INVISIBLE);
		}
		super.onPostExecute(v);
	}
}
