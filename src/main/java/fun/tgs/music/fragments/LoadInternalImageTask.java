/*
 * Reads the picture embedded in a local audio file off the UI thread and shows it in the
 * fragment's ivImage, blurred if the app setting asks for it. When the file has no picture and the
 * download setting allows it, control passes to LoadImageByArtistTask to find one by artist. Only
 * paths[0] is read; PlayerFragment.refreshLocalArt passes the track's file path.
 */
package fun.tgs.music.fragments;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.view.View;

import fun.tgs.music.tools.AsyncTask;
import fun.tgs.music.tools.ImageEffects;
import fun.tgs.music.tools.Logger;

class LoadInternalImageTask
  extends AsyncTask<String, Void, byte[]>
{

  final PlayerFragment fragment;
  
  LoadInternalImageTask(PlayerFragment fragment)
  {
    this.fragment = fragment;
  }
  
  protected byte[] doInBackground(String[] paths)
  {
    byte[] image = null;
    try
    {
      String imageFilePath = paths[0];
      MediaMetadataRetriever metadata = new MediaMetadataRetriever();
      try
      {
        metadata.setDataSource(imageFilePath);
        image = metadata.getEmbeddedPicture();
      }
      finally
      {
        // Runs in finally so the retriever is released even when setDataSource throws on an
        // unreadable path.
        metadata.release();
      }
    }
    catch (Exception e)
    {
      // Any failure leaves null, which onPostExecute handles the same as a file with no embedded
      // picture.
      Logger.debug(this, e);
    }
    return image;
  }
  
  protected void onPostExecute(byte[] picture)
  {
    super.onPostExecute(picture);
    // All UI work is skipped if the fragment was detached while the task ran.
    if (fragment.isAdded())
    {
      if (picture == null)
      {
        if (fragment.mApp.getIsDownloadImageLocalTrack()) {
          new LoadImageByArtistTask(fragment).execute(new Void[0]);
        }
      }
      else
      {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        // Decodes at half width and height, so a 1000x1000 cover becomes a 500x500 bitmap with a
        // quarter of the pixels.
        opt.inSampleSize = 2;
        Bitmap imagePic = BitmapFactory.decodeByteArray(picture, 0, picture.length, opt);
        if (fragment.mApp.getIsBlurEnabled())
        {
          Bitmap blurBitmap = ImageEffects.blur(imagePic, 3);
          fragment.ivImage.setImageBitmap(blurBitmap);
        }
        else
        {
          fragment.ivImage.setImageBitmap(imagePic);
        }
        // The next and previous buttons and updateInfo hide ivImage for local tracks, so it is
        // made visible again once the new picture is in place.
        fragment.ivImage.setVisibility(View.VISIBLE);
        fragment.ivImage.invalidate();
      }
    }
  }
}
