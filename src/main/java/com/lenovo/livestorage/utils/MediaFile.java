/*
 * Maps a file-name extension to a numeric file type and a MIME type, and sorts those numeric types
 * into audio, video, image and document ranges. A static initializer fills a private map keyed by
 * extension when the class loads. getFileType takes the text after the last dot, upper-cases it
 * and looks it up. Callers pass the returned fileType to the is...FileType checks, each of which
 * tests an inclusive FIRST..LAST span. The public MIME-type sets group MIME strings by category
 * and are filled independently of the map.
 */
package com.lenovo.livestorage.utils;

import java.util.HashMap;
import java.util.HashSet;

public class MediaFile {
	
    // Audio file types
    private static final int FIRST_AUDIO_FILE_TYPE = 21;
    /**
     * The audio span is the single value 21, so only the MP3 type counts as audio.
     */
    private static final int LAST_AUDIO_FILE_TYPE = 21;
    
    private static final int FILE_TYPE_MP3             = 21;
    
    // Video file types
    private static final int FIRST_VIDEO_FILE_TYPE = 31;
    /**
     * The video span is 31..45 inclusive and every video constant below falls inside it, so a new
     * video type numbered above 45 would need this bound raised.
     */
    private static final int LAST_VIDEO_FILE_TYPE = 45;
    
    private static final int FILE_TYPE_MP4             = 31;
    private static final int FILE_TYPE_M4V             = 32;
    private static final int FILE_TYPE_3GP             = 33;
    private static final int FILE_TYPE_3GPP            = 34;
    private static final int FILE_TYPE_MKV             = 35;
    private static final int FILE_TYPE_WMV             = 36;
    private static final int FILE_TYPE_RMVB            = 37;
    private static final int FILE_TYPE_AVI             = 38;
    private static final int FILE_TYPE_WEBM            = 39;
    private static final int FILE_TYPE_ASF             = 40;
    private static final int FILE_TYPE_MOV             = 41;
    private static final int FILE_TYPE_MPE             = 42;
    private static final int FILE_TYPE_VOB             = 43;
    private static final int FILE_TYPE_MPEG            = 44;
    private static final int FILE_TYPE_MPG             = 45;
    
    // Image file types
    private static final int FIRST_IMAGE_FILE_TYPE = 1;
    /**
     * Image types are 1..3; the values 4 to 20 fall in no category.
     */
    private static final int LAST_IMAGE_FILE_TYPE = 3;
    
    private static final int FILE_TYPE_JPE             = 1;
    private static final int FILE_TYPE_JPG             = 2;
    private static final int FILE_TYPE_JPEG            = 3;
    
    // Document file types
    private static final int FIRST_DOCUMENT_FILE_TYPE = 52;
    /**
     * The document span 52..62 has gaps (54, 56, 57, 59) with no constant, yet a number in a gap
     * still passes isDocumentFileType.
     */
    private static final int LAST_DOCUMENT_FILE_TYPE = 62;
    
    private static final int FILE_TYPE_PDF             = 52;
    private static final int FILE_TYPE_DOC             = 53;
    private static final int FILE_TYPE_XLS             = 55;
    private static final int FILE_TYPE_PPT             = 58;
    private static final int FILE_TYPE_DOCX            = 60;
    private static final int FILE_TYPE_XLSX            = 61;
    private static final int FILE_TYPE_PPTX            = 62;
    
    /**
     * Double-brace initialization makes each set an anonymous HashSet subclass; the sets are
     * public, static and mutable, so any caller can change them.
     */
    public static HashSet<String> IMAGETYPE = new HashSet<String>(){  {add("image/jpeg"); } };
    public static HashSet<String> AUDIOTYPE = new HashSet<String>(){  {add("audio/mpeg");}  };
    
    /**
     * This set has both "video/avi" and "video/x-msvideo", while the extension map below only ever
     * produces the latter.
     */
    public static HashSet<String> VIDEOTYPE = new HashSet<String>(){
    	{
    		add("video/mpeg");
    		add("video/quicktime");
    		add("video/3gpp");
    		add("video/x-ms-asf");
    		add("video/mp4");
    		add("video/m4v");
    		add("video/x-matroska");
    		add("video/webm");
    		add("video/x-msvideo");
    		add("video/avi");
    		add("video/x-ms-wmv");
    		add("video/x-pn-realvideo");
    	}
    };
    
    /**
     * "application/mspowerpoint" is in this set, but no extension entry in the map yields it.
     */
    public static HashSet<String> DOCUMENTTYPE = new HashSet<String>(){
    	{
    		add("application/pdf");
    		add("application/msword");
    		add("application/vnd.ms-excel");
    		add("application/vnd.ms-powerpoint");
    		add("application/mspowerpoint");
    		add("application/vnd.openxmlformats-officedocument.wordprocessingml.document");
    		add("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
    		add("application/vnd.openxmlformats-officedocument.presentationml.presentation");
    	}
    };
    
    /**
     * Value type of the extension map: a fixed pair of numeric type and MIME string.
     */
    public static class MediaFileType {
        public final int fileType;
        public final String mimeType;
        MediaFileType(int fileType, String mimeType) {
            this.fileType = fileType;
            this.mimeType = mimeType;
        }
    }

    /**
     * Keys are upper-case extensions without the dot, for example "MP4"; registering an extension
     * a second time replaces its earlier entry.
     */
    private static HashMap<String, MediaFileType> sFileTypeMap
        = new HashMap<String, MediaFileType>();

    static void addFileType(String extension, int fileType, String mimeType) {
    	sFileTypeMap.put(extension, new MediaFileType(fileType, mimeType));
    }

    // The MTP format code is accepted but not stored
    static void addFileType(String extension, int fileType, String mimeType, int mtpFormatCode) {
    	sFileTypeMap.put(extension, new MediaFileType(fileType, mimeType));
    }
    
    public static boolean isAudioFileType(int fileType) {
        return (fileType >= FIRST_AUDIO_FILE_TYPE &&
                fileType <= LAST_AUDIO_FILE_TYPE);
    }

    public static boolean isVideoFileType(int fileType) {
        return (fileType >= FIRST_VIDEO_FILE_TYPE &&
                fileType <= LAST_VIDEO_FILE_TYPE);
    }
    
    public static boolean isImageFileType(int fileType) {
        return (fileType >= FIRST_IMAGE_FILE_TYPE &&
                fileType <= LAST_IMAGE_FILE_TYPE);
    }
    
    public static boolean isDocumentFileType(int fileType) {
        return (fileType >= FIRST_DOCUMENT_FILE_TYPE &&
                fileType <= LAST_DOCUMENT_FILE_TYPE);
    }

    
    /**
     * Example: "/a/Clip.mp4" gives "mp4", then "MP4", which returns type 31 with "video/mp4". A
     * path with no dot returns null, and so does an unknown extension. "/dir.v2/file" looks up
     * "V2/FILE", which also returns null. A null path throws NullPointerException.
     */
    public static MediaFileType getFileType(String path) {
        int lastDot = path.lastIndexOf(".");
        if (lastDot < 0)
            return null;
        return sFileTypeMap.get(path.substring(lastDot + 1).toUpperCase());
    }

    
    
    static {
    	//image	
    		addFileType("JPE", FILE_TYPE_JPE, "image/jpeg", 14337);
            // The image extensions share "image/jpeg" and differ only in their type number.
            addFileType("JPG", FILE_TYPE_JPG, "image/jpeg", 14337);
            addFileType("JPEG", FILE_TYPE_JPEG, "image/jpeg", 14337);
	     
	     //audio
	        addFileType("MP3", FILE_TYPE_MP3, "audio/mpeg", 12297);
            
	     //video
	        addFileType("MPEG", FILE_TYPE_MPEG, "video/mpeg", 12299);
            addFileType("MPG", FILE_TYPE_MPG, "video/mpeg", 12299);
            addFileType("MP4", FILE_TYPE_MP4, "video/mp4", 12299);
            addFileType("M4V", FILE_TYPE_M4V, "video/m4v", 12299);
            // 3GP and 3GPP share one MIME type but keep distinct type numbers, and both numbers
            // lie in the video span.
            addFileType("3GP", FILE_TYPE_3GP, "video/3gpp", 47492);
            addFileType("3GPP", FILE_TYPE_3GPP, "video/3gpp", 47492);
            addFileType("MKV", FILE_TYPE_MKV, "video/x-matroska");  
            addFileType("WEBM", FILE_TYPE_WEBM, "video/webm");   
            
            // MPE and VOB reuse "video/mpeg", so the MIME string alone cannot tell them apart from
            // MPEG and MPG.
            addFileType("MPE", FILE_TYPE_MPE, "video/mpeg");   
	        addFileType("AVI", FILE_TYPE_AVI, "video/x-msvideo");   
	        addFileType("VOB", FILE_TYPE_VOB, "video/mpeg");   
            addFileType("MOV", FILE_TYPE_MOV, "video/quicktime");
            addFileType("ASF", FILE_TYPE_ASF, "video/x-ms-asf");
            addFileType("RMVB", FILE_TYPE_RMVB, "video/x-pn-realvideo");
            addFileType("WMV", FILE_TYPE_WMV, "video/x-ms-wmv");
         
         //document
        	addFileType("PDF", FILE_TYPE_PDF, "application/pdf");
        	// Document entries use the three-argument overload, and each of their type numbers
        	// lies in 52..62.
        	addFileType("DOC", FILE_TYPE_DOC, "application/msword");    
        	addFileType("XLS", FILE_TYPE_XLS, "application/vnd.ms-excel");   
    		addFileType("PPT", FILE_TYPE_PPT, "application/vnd.ms-powerpoint");
    		addFileType("DOCX", FILE_TYPE_DOCX, "application/vnd.openxmlformats-officedocument.wordprocessingml.document");
    		addFileType("XLSX", FILE_TYPE_XLSX, "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
         	addFileType("PPTX", FILE_TYPE_PPTX, "application/vnd.openxmlformats-officedocument.presentationml.presentation");

}
    
};
