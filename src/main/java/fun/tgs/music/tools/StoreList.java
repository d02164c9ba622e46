/*
 * Holds an ordered list of unique, trimmed paths that it reads from and writes to a text file, one
 * path per line. The dialog uses it in the order load, put, flush to append entries to a playlist.
 * put and remove mark the list changed, and flush writes only when it is.
 */
package fun.tgs.music.tools;

import android.content.Context;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class StoreList {
	private ArrayList mList;
	private boolean isHasChanged;
	
	public StoreList() {
		mList = new ArrayList();
	}
	
	public void clear() {
		mList.clear();
	}
	
	public boolean contains(String o) {
		return mList.contains(o);
	}
	
	/**
	 * A parent folder or file that cannot be created is only logged; the FileOutputStream below
	 * then throws FileNotFoundException, shown as a toast with the file path when a context is
	 * given.
	 */
	public void flush(String file, Context context) {
		if (isHasChanged) {
			try {
				File f = new File(file);
				if (!f.getParentFile().exists()) {
					if (!f.getParentFile().mkdirs()) {
						Logger.error(this, String.format("Folder %s can not be created", f.getParentFile().getAbsolutePath()));
					}
				}
				if (!f.exists()) {
					if (!f.createNewFile()) {
						Logger.error(this, String.format("%s was not created!", f.getAbsolutePath()));
					}
				}
				
				FileOutputStream os = new FileOutputStream(f);
				try {
					// Blank entries are skipped, so they never reach the file.
					for(String path : (ArrayList<String>)(mList)) {
						String p = path.trim();
						if (p.length()>0) {
							os.write((p + "\n").getBytes());
						}
					}
				} finally {
					os.close();
				}
			} catch (FileNotFoundException e) {
				String exceptionMessage = Tools.getExceptionMessage(e);
				if (exceptionMessage != null && context != null) {
					Toast.makeText(context, exceptionMessage + " " + file, Toast.LENGTH_LONG).show();
				}
			} catch (IOException e) {
				String exceptionMessage = Tools.getExceptionMessage(e);
				if (exceptionMessage != null && context != null) {
					Toast.makeText(context, exceptionMessage, Toast.LENGTH_LONG).show();
				}
			}
			// Reset even after a failed write, so the next flush does nothing unless the list
			// changes again.
			isHasChanged = false;
		}
	}
	
	/**
	 * Returns the live list; changes made through it do not set the changed flag.
	 */
	public ArrayList getAll() {
		return mList;
	}
	
	public ArrayList load(String file) {
		mList.clear();
		try {
			File f = new File(file);
			if (f.exists()) {
				FileInputStream fstream = new FileInputStream(f);
				DataInputStream in = new DataInputStream(fstream);
				InputStreamReader inr = new InputStreamReader(in);
				BufferedReader br = new BufferedReader(inr);
				String s = null;
				while((s = br.readLine())!=null)
				{
					String path = s.trim();
					// Duplicates collapse to their first position: lines "a", "b", "a" load as [a,
					// b], and blank lines are dropped.
					if (path.length() >0 && !mList.contains(path)) {
						mList.add(path);
					}
				}
				br.close();
				inr.close();
				in.close();
				fstream.close();
			}
		} catch (Exception e) {
			Logger.debug(this, e);
		}
		return mList;
	}
	
	public void put(String path) {
		if (path != null) {
			String trim = path.trim();
			// The trimmed value is compared, so " x" and "x" count as the same entry.
			if (!mList.contains(trim)) {
				mList.add(trim);
				isHasChanged = true;
			}
		}
	}
	
	public void remove(String path) {
		mList.remove(path);
		// Set even when the path was absent, so the next flush rewrites the file anyway.
		isHasChanged = true;
	}
}
