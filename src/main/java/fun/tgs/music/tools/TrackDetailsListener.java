/*
 * Receives the result of a track-details task, passes the track to the search listener as progress
 * if one is set, then counts it as done through checkStopEvent, which may fire onStop.
 */
package fun.tgs.music.tools;

import a.a.a.an;

import fun.tgs.music.tasks.TrackDetailsTask;

class TrackDetailsListener implements TrackDetailsTask.OnResultListener {

    //родитель
    final SearchManager searchManager;

    TrackDetailsListener(SearchManager searchManager) {
        this.searchManager = searchManager;
    }

    @Override
    public void onComplete(an simpleData) {
        if (searchManager.mSearchEventListener != null)
            searchManager.mSearchEventListener.onProgress(simpleData);
        searchManager.checkStopEvent();
    }
}
