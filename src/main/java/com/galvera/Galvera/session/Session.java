/*
 * Keeps one recording session: its media file lists, status and metadata, all stored under a
 * per-session directory whose state is written to data.json by save(). Files are handed out
 * through fetchFile. Mergeable types with several recordings go to SessionMerger first, and every
 * file passes through trimRecording. Results reach the queued callbacks through dispatchResult or
 * dispatchError. The session also listens to its UploadSession and to recording start and stop. It
 * updates status and persist from those events and forwards each one to its SessionListeners. The
 * pendingCallbacks, processing and fileCounts maps are shared state keyed by MediaType.
 */
package com.galvera.Galvera.session;

import com.galvera.Galvera.communication.GalveraNativeBridge;
import com.galvera.Galvera.communication.RecordingCallbacks;
import com.galvera.Galvera.communication.Uploader;
import com.galvera.Galvera.communication.UploadItem;
import com.galvera.Galvera.communication.UploadListener;
import com.galvera.Galvera.communication.UploadSession;
import com.galvera.Galvera.communication.UploadSessionFactory;
import com.galvera.Galvera.diagnostics.GalveraLog;
import com.galvera.Galvera.encoding.Encoder;
import com.galvera.Galvera.recording.FileUtils;
import com.coremedia.iso.IsoFile;
import com.coremedia.iso.boxes.MovieHeaderBox;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Session implements UploadListener, RecordingCallbacks {
	
	public enum SessionStatus {
		OPEN,
		RECORDING,
		STOPPED,
		CLOSED,
		UPLOADING,
		UPLOADED,
		ERROR
	}
	
	public Encoder encoder;
	private Exception uploadError;
	boolean deleted;
	private static int sessionCounter;
	/**
	 * Length in seconds that SCREEN keeps after trimming. It stays -1 until a SCREEN file has gone
	 * through trimRecording, and the other types align their trim to it.
	 */
	private double screenDuration = -1.0;
	
	public JSONObject clientMetadata;
	public JSONObject developerMetadata;
	
	public int index;
	
	public String sessionId;
	public SessionStatus status;
	public UploadSession upload;
	/**
	 * Next numeric suffix for each type's file names. It is not saved, so a restored session
	 * starts counting again from 0.
	 */
	private HashMap<MediaType, Integer> fileCounts;
	
	public boolean persist;
	
	/**
	 * True only while a merge for that type is running, so further fetchFile calls just queue
	 * their callback.
	 */
	HashMap<MediaType, Boolean> processing;
	/**
	 * Callbacks waiting for a type. dispatchResult and dispatchError remove the whole list when
	 * they answer it.
	 */
	HashMap<MediaType, ArrayList<FileCallback>> pendingCallbacks;
	public HashMap<MediaType, ArrayList<String>> files;
	Date createdDate;
	
	ArrayList<SessionListener> listeners;
	private boolean loaded;
	
	/**
	 * Only this constructor draws an index from the shared counter; the String constructor leaves
	 * index at 0.
	 */
	protected Session() {
		this(UUID.randomUUID().toString());
		index = sessionCounter++;
	}
	
	protected Session(String sessionId) {
		listeners = new ArrayList<SessionListener>();
		this.sessionId = sessionId;
		this.createdDate = new Date();
		
		this.fileCounts = new HashMap<MediaType, Integer>();
		this.files = new HashMap<MediaType, ArrayList<String>>();
		this.pendingCallbacks = new HashMap<MediaType, ArrayList<FileCallback>>();
		this.processing = new HashMap<MediaType, Boolean>();
		this.upload = UploadSessionFactory.create(this);
		this.upload.addListener(this);
		this.status = SessionStatus.OPEN;
		clientMetadata = new JSONObject();
		developerMetadata = new JSONObject();

		loaded = false;
		
		FileUtils.makeDirectory(this.getDirectory());
		// If no data.json exists, fileData is null and the session starts fresh.
		String fileData = FileUtils.readFile(getDirectory() + "/data.json", false);
		if (fileData != null) {
			try {
				JSONObject json = new JSONObject(fileData);
				this.restore(json);
			} catch (JSONException e) {
				GalveraLog.info("Failed to deserialize session " + sessionId + ". " + e.getMessage());
			}
		}
		
		// Once data.json has been restored, one of these branches always runs. Because persist is
		// cleared first, clean() then deletes the directory and sets deleted, so the save() below
		// writes nothing.
		if(persist) {
			persist = false;
			clean();
		} else if (loaded) {
			clean();
		}
		
		save();
	}
	
	private void restore(JSONObject data) {
		loaded = true;
		try {
			// A missing key throws JSONException, which stops the restore part-way; fields set
			// before it keep their restored values.
			createdDate.setTime(data.getLong("created"));
			persist = data.getBoolean("persist");
			status = SessionStatus.valueOf(data.getString("status"));
			clientMetadata = data.getJSONObject("client_metadata");
			developerMetadata = data.getJSONObject("developer_metadata");			
			JSONObject uploadData = data.getJSONObject("upload");
			upload.restore(uploadData);
			JSONObject items = data.getJSONObject("items");
			Iterator<String> keys = items.keys();
			while(keys.hasNext()) {
				String type = keys.next();
				MediaType fileType = MediaType.valueOf(type);
				ArrayList<String> filePaths = new ArrayList<String>();
				JSONArray fileItems = items.getJSONArray(type);
				for(int j=0; j<fileItems.length(); j++) {
					String path = fileItems.getString(j);
					// Only the file name is kept, and it is re-rooted under the current directory,
					// so saved paths survive a change of base directory.
					String fileName = path.substring(path.lastIndexOf("/")+1);
					filePaths.add(getDirectory() + "/" + fileName);
				}
				
				files.put(fileType, filePaths);
			}
		} catch (JSONException e) {
			GalveraLog.info("Failed to deserialize " + sessionId + " from storage");
			e.printStackTrace();
			// persist is cleared so that the constructor's clean() removes a session that could
			// not be fully read.
			persist = false;
		}
	}
	
	final void dispatchResult(MediaType type, String fileName) {
		// The flag is cleared before the callbacks run, so a callback may start a new fetch. The
		// list is taken out first, so such a fetch queues on a new one; each callback fires once.
		processing.put(type, false);
		
		if(pendingCallbacks.containsKey(type)) {
			ArrayList<FileCallback> callbacks = pendingCallbacks.remove(type);
			for(FileCallback cb : callbacks) {
				cb.onFileReady(type, fileName);
			}
			callbacks.clear();
		}
	}
	
	final void dispatchError(MediaType type, Exception error) {
		processing.put(type, false);
		
		if(pendingCallbacks.containsKey(type)) {
			ArrayList<FileCallback> callbacks = pendingCallbacks.remove(type);
			for(FileCallback cb : callbacks) {
				cb.onFileError(type, error);
			}
			callbacks.clear();
		}
	}
	
	// Trims mp4/m4a recordings to the last maxRecordingSecondsLength seconds before handing them out
	final void trimRecording(MediaType type, String fileName) {
		boolean trimmed = false;
		// A value of 0 or below, which is also the default, turns trimming off and dispatches the
		// file unchanged.
		int maxRecordingLength = GalveraNativeBridge.getInt("maxRecordingSecondsLength", 0);
		if (maxRecordingLength > 0 && fileName != null) {
			IsoFile isoFile = null;
			String inputExtension = type.extension;
			if(inputExtension.equals("mp4") || inputExtension.equals("m4a")) {
				MediaType tmpType = inputExtension.equals("m4a") ? MediaType.MICROPHONE_TRIM_TMP : MediaType.SCREEN_TRIM_TMP;
				try {
					// On an IOException isoFile stays null, and the untrimmed file is dispatched.
					isoFile = new IsoReader(fileName);
				} catch (IOException e) {
				}
				if (isoFile != null && isoFile.getMovieBox() != null && isoFile.getMovieBox().getMovieHeaderBox() != null) {
					MovieHeaderBox header = isoFile.getMovieBox().getMovieHeaderBox();
					double fileDuration = (double)header.getDuration() / (double)header.getTimescale();
					try {
						isoFile.close();
					} catch (IOException e) {
					}
					// Example with a 60 s limit: a 90 s SCREEN gives trimStart 30, screenDuration
					// 60 and trimEnd 60, and since 90 > 60 it is trimmed from 30 to 90.
					double trimStart = Math.max(fileDuration - maxRecordingLength, 0);
					
					if (type == MediaType.SCREEN) {
						screenDuration = fileDuration - trimStart;
					} else if(screenDuration < maxRecordingLength) {
						trimStart = fileDuration - screenDuration;
					}
					
					double trimEnd = fileDuration - trimStart;
					
					// trimEnd is the kept length. When it equals the full duration nothing is cut,
					// and the file is dispatched below.
					if (trimEnd > 0 && fileDuration > trimEnd) {
						trimmed = true;
						TrimTask task = new TrimTask(this, type, tmpType, trimStart, fileDuration, new TrimCallback(this, fileName, type));
						task.execute();
					}
				}
			}
		}
		
		if (!trimmed) {
			dispatchResult(type, fileName);
		}
	}
	
	final String saveFileTo(MediaType type, String path) {
		// Replaces every existing file of the type with a single copy. clearFiles resets the
		// count, so the copy is always named with index 0.
		clearFiles(type);
		String savePath = createFilePath(type, 0);
		try {
			FileUtils.copyFile(path, savePath);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return savePath;
	}
	
	private void notifyUpdate() {
		for (SessionListener l : listeners) {
			l.onUpdate(Session.this);
		}
	}
	
	private void notifyClean() {
		for (SessionListener l : listeners) {
			l.onClean(Session.this);
		}		
	}
	
	private JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("id", sessionId);
			json.put("created", createdDate.getTime());
			json.put("persist", persist);
			json.put("status", status.name());
			json.put("client_metadata", clientMetadata);
			json.put("developer_metadata", developerMetadata);
			json.put("upload", upload.toJson());
			JSONObject items = new JSONObject();
			// Stores only file names, which restore re-roots under the session directory.
			for(MediaType type : files.keySet()) {
				JSONArray itemList = new JSONArray();
				ArrayList<String> filePaths = getFiles(type);
				for(String path : filePaths) {
					String fileName = path.substring(path.lastIndexOf("/")+1);
					itemList.put(fileName);
				}
				
				items.put(type.name(), itemList);
			}
			json.put("items", items);
		} catch(JSONException e) {
			
		}
		return json;
	}
	
	public final String getFilePath(MediaType type) {
		// With maxFiles 0 there is no cap, so each call adds one more path to the list and
		// advances the counter.
		return createFilePath(type, 0);
	}
	
	public final String createFilePath(MediaType type, int maxFiles) {
		ArrayList<String> filePaths = null;
		if (files.containsKey(type) == false) {
			filePaths = new ArrayList<String>();
			files.put(type, filePaths);
		} else {
			filePaths = files.get(type);
		}
		int index = 0;
		if (fileCounts.containsKey(type)) {
			index = fileCounts.get(type);
		}
		int fileCount = filePaths.size();
		// For example, the third CAMERA file is named "camera-2.mp4" inside the session directory.
		String fileName = getDirectory() + "/" + (type.name().replaceAll("_", "-") + "-" + index +"." + type.extension).toLowerCase(Locale.ENGLISH);
		// Any file left at that name is deleted first, so the new recording never appends to old
		// data.
		FileUtils.deleteFile(fileName);
		filePaths.add(fileName);
		fileCounts.put(type, index + 1);
		
		if(maxFiles > 0) {
			// fileCount is the size before this add, so the list can reach maxFiles + 1. With
			// maxFiles 2 and 3 paths already present, the add makes 4 and the oldest file is then
			// deleted, leaving 3.
			if(fileCount > maxFiles) {
				FileUtils.deleteFile(filePaths.get(0));
				filePaths.remove(0);
			}
		}
		return fileName;
	}
	
	@Override
	public final void onRecordingStarted() {
		GalveraNativeBridge.setBoolean("encoding", true);
		// Listeners hear of the start only when the native "had-keep-current-session" flag is
		// unset.
		if(GalveraNativeBridge.getBoolean("had-keep-current-session", false) == false) {
			Iterator<SessionListener> iter = listeners.iterator();
			while(iter.hasNext()) {
				SessionListener listener = iter.next();
				listener.onRecordingStarted(this);
			}
		}
		save();
		notifyUpdate();
	}
	
	/**
	 * The callback is queued first, so it is answered by whichever fetch or merge is currently
	 * running for this type.
	 */
	public final void fetchFile(MediaType type, FileCallback cb) {
		ArrayList<FileCallback> callbacks = null;
		if(pendingCallbacks.containsKey(type) == false) {
			callbacks = new ArrayList<FileCallback>();
			pendingCallbacks.put(type, callbacks);
		} else {
			callbacks = pendingCallbacks.get(type);
		}
		callbacks.add(cb);
		
		if (processing.containsKey(type) && processing.get(type).booleanValue() == true) {
			return;
		}
		
		ArrayList<String> filePaths = getFiles(type);
		// A single file, or any unmergeable type, uses the first path without merging. The trim
		// then answers the queue, and processing is not set for it.
		if (filePaths.size() == 1 || !type.mergeable) {
			trimRecording(type, filePaths.get(0));
		} else {
			String mergedFileName = getDirectory() + "/" + type.getMergedFileName();
			// An existing merged file is reused rather than rebuilt.
			if (FileUtils.getFile(mergedFileName).exists()) {
				trimRecording(type, mergedFileName);
			} else {
				// Set before the merge starts; MergeCallback takes the session and is handed the
				// merge result.
				processing.put(type, true);
				SessionMerger merger = new SessionMerger(this, type, new MergeCallback(this));
				merger.execute();
			}
		}
	}
	
	public final void removeFile(MediaType type, String path) {
		ArrayList<String> filePaths = getFiles(type);
		int index = filePaths.indexOf(path);
		if(index >= 0) {
			FileUtils.deleteFile(path);
			filePaths.remove(path);
			// Lowering the counter means the next createFilePath call may reuse an index still
			// held by a remaining file.
			int count = fileCounts.get(type);
			fileCounts.put(type, count-1);
		}
	}

	public final void addListener(SessionListener listener) {
		listeners.add(listener);
	}	
	
	@Override
	public final void onRecordingStopped(Encoder encoder) {
		if(encoder != null) {
			encoder.setListener(null);
			// The encoder's output is deleted, and the field is cleared only when it is this
			// session's own encoder.
			Encoder.deleteOutput(encoder.path);
			if(encoder == this.encoder) {
				this.encoder = null;
			}
		}
		GalveraNativeBridge.setBoolean("encoding", false);
		// Setting the native "keep-current-session" flag stops listeners from hearing of the stop.
		boolean keepCurrentSession = GalveraNativeBridge.getBoolean("keep-current-session", false);
		if(keepCurrentSession == false) {
			Iterator<SessionListener> iter = listeners.iterator();
			while(iter.hasNext()) {
				SessionListener listener = iter.next();
				listener.onRecordingStopped(this);
			}
		}
		save();
		notifyUpdate();
	}
	
	/**
	 * A trimmed screen file, when one exists, is preferred over the raw recording.
	 */
	public final MediaType getBestScreenFile() {
		if(files.containsKey(MediaType.SCREEN_TRIMMED) && getFiles(MediaType.SCREEN_TRIMMED).size() > 0) {
			return MediaType.SCREEN_TRIMMED;
		} else if(files.containsKey(MediaType.SCREEN) && getFiles(MediaType.SCREEN).size() > 0) {
			return MediaType.SCREEN;
		} else {
			return null;
		}
	}
	
	public final ArrayList<String> getFiles(MediaType type) {
		if(files.containsKey(type)) {
			return files.get(type);
		}
		// The new list returned here is not stored in files, so anything added to it is lost.
		return new ArrayList<String>();
	}
	
	public final void stopRecording() {
		if(status != SessionStatus.RECORDING) {
			GalveraLog.info("Can't stop recording while session status is " + status.name().toLowerCase());
			return;
		}
		// Each stop draws a new index from the shared counter.
		index = sessionCounter++;
		if (encoder != null) {
			if (encoder.output != null && encoder.state != null) {
				encoder.state.status = Encoder.Status.FINISHED;
			}
		} else {
			GalveraLog.error("Encoder is NULL");
		}
		status = SessionStatus.STOPPED;
		
		String videoPath = getDirectory() + "/screen-0.mp4";
		// The upload starts only when the first screen file exists and is larger than 100 bytes.
		if(FileUtils.exists(videoPath) && FileUtils.length(videoPath) > 100) {
			Uploader.start();
		}
	}
	
	public final void clearFiles(MediaType type) {
		ArrayList<String> filePaths = getFiles(type);
		for(String path : filePaths) {
			FileUtils.deleteFile(path);
		}
		filePaths.clear();
		// The counter returns to 0, so new files are numbered from the start again.
		fileCounts.put(type, 0);
	}
	
	public final void close() {
		if (status == SessionStatus.CLOSED) {
			return;
		}
		if (status == SessionStatus.RECORDING) {
			stopRecording();
		}
		status = SessionStatus.CLOSED;
		for(SessionListener listener : listeners) {
			listener.onClose(this);
		}
	}
	
	
	public final void save() {
		// Once clean() has removed the directory, saving stops so that data.json is not recreated.
		if (deleted) return;
		String jsonString = toJson().toString();
		FileUtils.writeString(getDirectory() + "/data.json", jsonString);
	}
	
	protected final String getDirectory() {
		return RecorderHolder.getBaseDirectory() + "/" + sessionId;
	}
	
	public final JSONObject getStatusJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("id", sessionId);
			JSONObject data = new JSONObject();
			
			data.put("date", createdDate.getTime());
			data.put("persist", persist);
			data.put("upload_status", upload.status.name().toLowerCase());
			// For example, a progress of 0.456 is reported as 46.
			data.put("upload_percentage", Math.round(upload.getProgress() * 100.0));
			data.put("upload_bytes_completed", upload.getBytesCompleted());
			data.put("upload_bytes_total", upload.getBytesTotal());
			
			if(status == SessionStatus.ERROR) {
				data.put("upload_error", uploadError.toString());
			}
			
			if(upload.video != null) {
				data.put("video", upload.video.toJson());
			}
			
			if(developerMetadata != null) {
				data.put("developer_metadata", developerMetadata);
			}
			
			if(clientMetadata != null) {
				data.put("client_metadata", clientMetadata);
			}
			
			JSONObject items = new JSONObject();
			for(@SuppressWarnings("unchecked")
			Iterator<UploadItem> iter = ((ArrayList<UploadItem>)upload.items.clone()).iterator(); iter.hasNext(); ) {
				JSONObject fileJson = new JSONObject();
				UploadItem item = iter.next();
				fileJson.put("upload_bytes_completed", item.bytesCompleted);
				fileJson.put("upload_bytes_total", item.bytesTotal);
				if(item.response != null) {
					fileJson.put("upload_response", item.response);
				}
				fileJson.put("upload_status", item.status.name().toLowerCase());
				items.put(item.media.identifier, fileJson);
			}
			
			data.put("upload_metadata", items);
			json.put("data", data);
			json.put("uploading", status == SessionStatus.UPLOADING);
		} catch(Exception e) {
			
		}
		return json;
	}
	
	public final void clean() {
		if (status == SessionStatus.OPEN) {
			close();
		}
		// A persisted session is only closed. Otherwise its files and upload state are removed and
		// listeners are told once before being dropped.
		if(persist == false) {
			FileUtils.deleteDirectory(getDirectory());
			upload.clean();
			deleted = true;
			notifyClean();
			listeners.clear();
		}
	}

	@Override
	public final void onItemUploadCompleted(UploadItem item) {
		notifyUpdate();
	}

	@Override
	public final void onItemUploadFailed(UploadItem item, Exception e) {
		uploadError = e;
		notifyUpdate();
	}

	@Override
	public final void onItemUploadProgress(UploadItem item) {
		notifyUpdate();
	}

	@Override
	public final void onUploadCompleted(UploadSession upload) {
		status = SessionStatus.UPLOADED;
		// Clearing persist lets a later clean() delete the uploaded files.
		persist = false;
		save();
		notifyUpdate();
	}

	@Override
	public final void onUploadFailed(UploadSession upload, Exception e) {
		uploadError = e;
		// The ERROR status is not saved here; it is written only by a later save().
		status = SessionStatus.ERROR;
		notifyUpdate();
	}

	@Override
	public final void onUploadProgress(UploadSession upload) {
		notifyUpdate();
	}

	@Override
	public final void onUploadSessionReceived(UploadSession upload) {
		notifyUpdate();
	}
	
	@Override
	public final void onUploadStarted(UploadSession upload) {
		status = SessionStatus.UPLOADING;
		// persist is set and saved, so clean() keeps the files while the upload runs.
		persist = true;
		save();
		notifyUpdate();
	}
}
