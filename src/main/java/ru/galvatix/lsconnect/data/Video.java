package ru.galvatix.lsconnect.data;

public class Video {
	public int videoThumb;
	public String videoName;
	public String videoLenght;
	public String videoPath;
	public String videoId;
}
