/*
 * Browses the local file system in a dialog and either picks a folder or adds chosen MP3 files to
 * a playlist. LoadLocalFSTask lists one folder on a background thread: subfolders sorted by name
 * first, then, unless in folder-only mode, MP3 files newest first. It hands each entry to the UI
 * thread as a row of the shared ArrayAdapter. Tapping a row (single mode) or long-pressing it
 * (multiple mode) calls loadFileManager, which cancels the running task and starts a new one. OK
 * either reports the current folder to the listener or writes the checked entries into the
 * playlist file and then reports. onCreateView must run before onActivityCreated, which uses its
 * views, and the mode, name and listener setters must be called before onActivityCreated reads
 * them.
 */
package fun.tgs.music.tools;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.util.SparseBooleanArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import fun.tgs.music.MusicApp;
import fun.tgs.music.R;

import java.io.File;
import java.io.FileFilter;
import java.util.Arrays;
import java.util.Comparator;

public class SelectFSItemDialog extends DialogFragment{
	/**
	 * Receives the path of the folder being shown when OK completes a choice; it is called on the
	 * UI thread from the OK handler.
	 */
	public interface ChosenListener{
		void onChoseOK(String currentPath);
	}
	
	/**
	 * Path of the folder currently listed; loadFileManager sets it, and goBack, the OK handler and
	 * showCreateFolder read it.
	 */
	String mCurrentPath;
	ListView lv;
	ArrayAdapter adapter;
	private Button btnOk;
	private Button btnCancel;
	/**
	 * When true, listing stops after the folders, and OK reports the current folder instead of
	 * writing a playlist.
	 */
	boolean mIsDirOnly;
	private boolean mIsMultipleSelectable;
	private ImageView ivBack;
	TextView tvEmpty;
	ChosenListener mChoseListener;
	private MusicApp mApp;
	private ImageView ivCreateFolder;
	/**
	 * The file name is concatenated to getPlaylistHome() with nothing between them, so any path
	 * separator must come from that value.
	 */
	String mName;
	private TextView tvTitle;
	/**
	 * Task listing the current folder; loadFileManager cancels it and replaces it on each
	 * navigation.
	 */
	private LoadLocalFSTask mLoadTask;
	
	/**
	 * Runs listFiles off the UI thread and passes each File through publishProgress, so rows
	 * appear one by one on the UI thread.
	 */
	class LoadLocalFSTask extends AsyncTask<Void, File, Void>{
		private String mCurrentFolder;

		public LoadLocalFSTask(String currentFolder) {
			this.mCurrentFolder = currentFolder;
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			Logger.debug(this, mCurrentFolder);
			// listFiles returns null when the path is not a readable folder; the null checks below
			// then skip that section and leave the list empty.
			File container = new File(mCurrentFolder);
			File[] folders = container.listFiles(new FileFilter() {
				
				@Override
				public boolean accept(File f) {
					return f.isDirectory();
				}
			});
			if (folders != null && folders.length >0) {
				// String.compareTo is case-sensitive, so "Zed" sorts before "alpha" because
				// uppercase letters have lower code points.
				Arrays.sort(folders, new Comparator<File>() {

					@Override
					public int compare(File lhs, File rhs) {
						return lhs.getName().compareTo(rhs.getName());
					}
				});
				for (File folder : folders) {
					// Checking per item lets a task superseded by loadFileManager stop publishing
					// soon after it is cancelled.
					if (isCancelled()) {
						break;
					}
					publishProgress(folder);
				}
			}
			if (mIsDirOnly) {
				return null;
			}
			File[] files = container.listFiles(new FileFilter() {
				
				@Override
				public boolean accept(File f) {
					return f.isFile();
				}
			});
			if (files != null) {
				// Newest first: a file modified at 2000 ms gets -1 against one modified at 1000
				// ms, so it comes first.
				Arrays.sort(files, new Comparator<File>() {

					@Override
					public int compare(File lhs, File rhs) {
						if (lhs.lastModified() > rhs.lastModified()) {
							return -1;
						} else if (lhs.lastModified() < rhs.lastModified()){
							return 1;
						}
						return 0;
					}
				});
				for (File f : files) {
					if (isCancelled()) {
						break;
					}
					// Only files accepted by Tools.getIsMP3File become rows; other files are
					// skipped.
					if (Tools.getIsMP3File(f)) {
						publishProgress(f);
					}
				}
			}

			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// In folder-only mode the empty message stays hidden even when the folder has no
			// subfolders.
			if (mIsDirOnly) {
				tvEmpty.setVisibility(View.GONE);
				return;
			}
			if (adapter.getCount() == 0) {
				tvEmpty.setVisibility(View.VISIBLE);
			} else {
				tvEmpty.setVisibility(View.GONE);
			}
		}
		
		@Override
		protected void onProgressUpdate(File... values) {
			super.onProgressUpdate(values);
			File file = values[0];
			// A progress update queued before cancel can arrive after the adapter was cleared for
			// a new folder; this check keeps such stale rows out.
			if (!isCancelled()) {
				adapter.add(new FSItem(file));
			}
		}
	}
	
	/**
	 * Each call cancels the previous listing, so its rows stop reaching the cleared adapter, and
	 * clears the checks, which belong to the rows of the previous folder.
	 */
	final void loadFileManager(String pPath){
		mCurrentPath = pPath;
		setTitle(new File(mCurrentPath).getName());
		adapter.clear();
		lv.clearChoices();
		if (mLoadTask != null) {
			// cancel(false) does not interrupt the thread; the old task stops through its own
			// isCancelled checks.
			mLoadTask.cancel(false);
		}
		mLoadTask = new LoadLocalFSTask(pPath);
		mLoadTask.execute();
	}
	

	/**
	 * Returns false only at the root "/", where it sets the SD card title and loads nothing;
	 * otherwise it loads the parent and returns true. For example, "/sdcard/Music" goes to
	 * "/sdcard".
	 */
	final boolean goBack() {
		boolean rv = true;
		if (mCurrentPath.compareTo(String.valueOf(File.separatorChar)) == 0) {
			setTitle(getString(R.string.SD_CARD));
			rv = false;
		} else {
			loadFileManager(new File(mCurrentPath).getParent());
		}
		return rv;
	}
	
	private void setTitle(String title) {
		tvTitle.setText(title);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Not cancelable, so the back key does not close the dialog; the key listener below turns
		// it into navigation.
		getDialog().setCancelable(false);
		getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
			
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Consumes only back key-down events that moved up a folder; at the root goBack
				// returns false, so the event is not consumed here.
				return keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && goBack();
			}
		});
		ivBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				goBack();
			}
		});
		ivCreateFolder.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showCreateFolder(); 
			}
		});
		// Multiple mode moves navigation to long-press and leaves taps to the list's own choice
		// handling; single mode navigates on tap.
		if (mIsMultipleSelectable) {
			lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view,
						int position, long id) {
					FSItem fsItem = (FSItem) adapter.getItem(position);
					loadFileManager(fsItem.getPath());
					return true;
				}
			});
		} else {
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					FSItem fsItem = (FSItem) adapter.getItem(position);
					loadFileManager(fsItem.getPath());
				}
			});
		}
		
		// Must exist before loadFileManager clears it below; the row layout follows
		// mIsMultipleSelectable, so setIsMultipleSelect only takes effect if called before this
		// point.
		adapter = new ArrayAdapter(getActivity(), mIsMultipleSelectable?android.R.layout.simple_list_item_multiple_choice: android.R.layout.simple_list_item_1);
		lv.setAdapter(adapter);
		mApp = (MusicApp) getActivity().getApplication();
		loadFileManager(mApp.getDefaultMusicFolder());
		btnOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Returns null when the list has no choice mode, so the null check guards single
				// mode.
				SparseBooleanArray checkedItemPositions = lv.getCheckedItemPositions();
				// In folder-only mode OK chooses the current folder, checked row or not; otherwise,
				// with nothing checked, OK only dismisses.
				if (mIsDirOnly || checkedItemPositions != null && checkedItemPositions.size()>0) {
					if (mIsDirOnly) {
						if (mChoseListener != null) {
							mChoseListener.onChoseOK(mCurrentPath);
						}
					} else {
						// The existing playlist is loaded first, so new paths are added after its
						// entries, and StoreList.put drops duplicates.
						String playlist = mApp.getPlaylistHome() + mName;
						StoreList storeList = new StoreList();
						storeList.load(playlist);
						for (int i = 0; i < checkedItemPositions.size(); i++) {
							int key = checkedItemPositions.keyAt(i);
							// The sparse array can hold keys whose value is false for rows that
							// were unchecked, so the value is tested, not just the key.
							if (checkedItemPositions.get(key)) {
								// Out-of-range keys are skipped.
								if (key < lv.getCount()) {
									FSItem item = (FSItem) lv.getItemAtPosition(key);
									if (item != null && item.isFolder()) {
										// a checked folder adds its MP3 files, not its subfolders
										FileFilter fileFilter = new FileFilter() {
											
											@Override
											public boolean accept(File pathname) {
												return pathname.isFile();
											}
										};
										File folder = item.getFile();
										if (folder.exists()) {
											// Only direct children are read; subfolders of a
											// checked folder are not searched.
											File[] files = folder.listFiles(fileFilter);
											if (files != null) {
												for (File file : files) {
													if (Tools.getIsMP3File(file)) {
														storeList.put(file.getAbsolutePath());
													}
												}
											}
										}
									} else if (item != null) {
										String path = item.getPath();
										if (path != null) {
											storeList.put(path);
										}
									}
								}
							}
						}
						// Writes only if put added at least one new path.
						storeList.flush(playlist, getActivity());
						if (mChoseListener != null) {
							mChoseListener.onChoseOK(mCurrentPath);
						}
					}
				}
				// Runs in every branch, so OK always closes the dialog.
				dismiss();
			}
		});
		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Dialog dialog = getDialog();
		// The window feature has to be requested before content is set, so it is done here;
		// tvTitle in the layout serves as the title.
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		View rootView = inflater.inflate(R.layout.dialog_folder_tree_setting, container, false);
		if (rootView != null) {
			lv = (ListView) rootView.findViewById(R.id.lvFileManager);
			tvEmpty = (TextView) rootView.findViewById(R.id.tvEmpty);
			btnOk = (Button) rootView.findViewById(R.id.btnOKFileManager);
			btnCancel = (Button) rootView.findViewById(R.id.btnCancelFileManager);
			ivBack = (ImageView) rootView.findViewById(R.id.ivBack);
			ivCreateFolder = (ImageView) rootView.findViewById(R.id.ivNewFolder);
			tvTitle = (TextView) rootView.findViewById(R.id.tvTitleFolder);
		}
		return rootView;
	}
	
	public void setIsDirChooseMode() {
		mIsDirOnly = true;
	}
	
	public void setIsMultipleSelect(boolean isMultipleSelect) {
		mIsMultipleSelectable = isMultipleSelect; 
	}

	/**
	 * The ArrayAdapter shows toString as row text, so each row shows the bare file name while
	 * getPath supplies the absolute path.
	 */
	class FSItem {
		private final File mFile;

		public FSItem(File pFile){
			mFile = pFile;
		}

		public File getFile() {
			return mFile;
		}

		public String getPath() {
			return mFile.getAbsolutePath();
		}
		
		public boolean isFolder(){
			return mFile.isDirectory();
		}

		@Override
		public String toString() {
			return mFile.getName();
		}
	}
	
	public void setOnChoseListener(ChosenListener choseListener) {
		mChoseListener = choseListener; 
	}

	public void setPlaylistName(String name) {
		this.mName = name;
	}
	
	protected void showCreateFolder() {
		final EditText text = new EditText(getActivity());
		new AlertDialog.Builder(getActivity()).setTitle(R.string.NEW_FOLDER).setView(text).setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Editable editable = text.getText();
				if (editable != null) {
					String newPath = editable.toString();
					// The typed text is appended as is; mkdirs also creates intermediate folders,
					// so "a/b" creates both. The view moves only when mkdirs returns true, so a
					// name that already exists leaves the list unchanged.
					String fullPath = mCurrentPath + File.separatorChar + newPath;
					File newFolder = new File(fullPath);
					if (newFolder.mkdirs()) {
						loadFileManager(fullPath);
					}
				}
				
			}
		}).setNegativeButton(R.string.CANCEL, null).show();
	}
}
