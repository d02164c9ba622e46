/*
 * Keeps a size-bounded key/value map (MaxSizeHashMap) and saves it as text lines
 * "key<separator>value", with ":" as the separator unless setSeparator changes it. load replaces
 * the contents from a file. add overwrites an existing key, while put keeps the first value.
 * Either marks the store changed when it alters the map, and flush writes the file only then.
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
import java.util.HashMap;
import java.util.Map;

public class StoreHashList {
	private String separator;
	private MaxSizeHashMap mList;
	private boolean isHasChanged;
	
	public StoreHashList(int max) {
		mList = new MaxSizeHashMap(max);
	}
	
	private String getSeparator() {
		return separator == null?":":separator;
	}

	/**
	 * Removing first makes an existing key be inserted again rather than updated in place.
	 */
	public void add(String key, String value) {
		if (mList.containsKey(key)) {
			mList.remove(key);
		}
		mList.put(key, value);
		isHasChanged = true;
	}
	
	/**
	 * Does not set the changed flag, so a flush with nothing added afterwards writes nothing.
	 */
	public void clear() {
		mList.clear();
	}
	
	public void flush(String file, Context context) {
		if (isHasChanged) {
			try {
				boolean needWrite = true;
				File f = new File(file);
				// needWrite is false only when the parent folder was missing and mkdirs failed;
				// the file is then left untouched.
				if (!f.getParentFile().exists()) {
					needWrite = f.getParentFile().mkdirs();
				}
				
				if (needWrite) {
					FileOutputStream os = new FileOutputStream(f);
					try {
						for(Map.Entry<String, String> entry : mList.entrySet()) {
							String key = entry.getKey();
							String value = entry.getValue();
							// getBytes uses the platform default charset; lines follow the map's
							// iteration order.
							os.write((key + getSeparator() + value + "\n").getBytes());
						}
					} finally {
						os.close();
					}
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
			// Reset whether or not the write succeeded, so a later flush writes again only after
			// another change.
			isHasChanged = false;
		}
	}
	
	/**
	 * Returns the live map, so callers' edits bypass the changed flag.
	 */
	public HashMap getAll() {
		return mList;
	}
	
	public HashMap load(String file) {
		// Clearing first means a missing file yields an empty map; the changed flag is left as it
		// was.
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
					// split takes a regular expression, so a separator with regex characters needs
					// escaping. The line is cut at its first separator only, so a value keeps any
					// separator it holds, and a line without one gets an empty value.
					String[] temp = s.split(getSeparator(), 2);
					String key = temp[0];
					String value = temp.length>1?temp[1]:"";
					mList.put(key, value);
				}
				br.close();
				inr.close();
				in.close();
				fstream.close();
			}
		} catch (Exception e) {
			// Read errors are only logged; entries read before the error stay in the map.
			Logger.debug(this, e);
		}
		return mList;
	}
	
	/**
	 * A duplicate key keeps its old value and does not mark a change.
	 */
	public void put(String key, String value) {
		if (!mList.containsKey(key)) {
			mList.put(key, value);
			isHasChanged = true;
		}
	}
	
	public void setSeparator(String pSeparator) {
		this.separator = pSeparator;
	}
}
