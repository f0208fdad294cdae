package com.lenovo.livestorage.bean;

/** A song of the phone's media store, with its duration in milliseconds, album and artist. */
public class AudioInfo extends LocalMediaInfo {
	private long duration;
	private long albumId;
	private String album;
	private String artist;

	public AudioInfo(long fileId, String fileName, String filePath, long fileSize, boolean checked, long duration,
			long albumId, String album, String artist) {
		super(fileId, fileName, filePath, fileSize, checked);
		this.duration = duration;
		this.albumId = albumId;
		this.album = album;
		this.artist = artist;
	}

	public long getDuration() {
		return duration;
	}

	public long getAlbumId() {
		return albumId;
	}

	public String getAlbum() {
		return album;
	}

	public String getArtist() {
		return artist;
	}
}
