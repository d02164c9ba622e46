/*
 * Runs on the UI thread once a link search ends: it removes the row's progress bar and moves to
 * the next item if the search found nothing.
 */
package fun.tgs.music.fragments;

class PlaySearchStopRunnable implements Runnable {
    final PlaySearchListener listener;

    PlaySearchStopRunnable(PlaySearchListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
            if (this.listener.fragment.mAdapter != null) {
                    this.listener.fragment.mAdapter.clearProgressBar();
                    if (!this.listener.isFonded) {
                            this.listener.fragment.mAdapter.playNext();
                    }
            }
    }
}
