/*
 * Holds one video's thumbnail resource id, labels, local path and YouTube id.
 */
package ru.galvatix.lsconnect.data;

public class Video {
	public int videoThumb;
	public String videoName;
	public String videoLength;
	public String videoPath;
	public String videoId;
}
