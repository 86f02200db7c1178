/*
 * Maps file names to MIME types, and MIME types to icon resources, through one lazily created
 * instance. Lookup tries the built-in extension table first, then the platform's MimeTypeMap, and
 * ends with the wildcard type. getIconRes works on the type prefix, so any type without an icon of
 * its own gets the generic file icon.
 */
package com.dortevik.util;

import android.content.Context;
import android.webkit.MimeTypeMap;

import com.dortevik.filemanager.R;

import java.util.HashMap;
import java.util.Locale;

/**
 * MIME types by file extension, and the icon for each kind of file.
 */
public class MimeTypes
{
    private static MimeTypes instance;
    private final HashMap<String, String> types = new HashMap<>();

    private MimeTypes()
    {
        // A flat list read in pairs: each extension is followed by its type. Extensions must be
        // lower case to match the lowered lookup key.
        String[] table = {
                "jpg", "image/jpeg", "jpeg", "image/jpeg", "png", "image/png", "gif", "image/gif",
                "bmp", "image/bmp", "webp", "image/webp",
                "mp3", "audio/mpeg", "wav", "audio/x-wav", "ogg", "audio/ogg", "m4a", "audio/mp4",
                "aac", "audio/aac", "flac", "audio/flac", "amr", "audio/amr",
                "mp4", "video/mp4", "3gp", "video/3gpp", "mkv", "video/x-matroska", "webm", "video/webm",
                "avi", "video/x-msvideo",
                "apk", "application/vnd.android.package-archive", "zip", "application/zip",
                "rar", "application/x-rar-compressed", "pdf", "application/pdf", "txt", "text/plain",
                "html", "text/html", "xml", "text/xml", "csv", "text/csv", "rtf", "application/rtf",
                "doc", "application/msword", "xls", "application/vnd.ms-excel",
                "ppt", "application/vnd.ms-powerpoint",
                "docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
                "pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation"};
        // The step of 2 relies on the table having an even length; an odd length would read past
        // the end.
        for(int i = 0; i < table.length; i += 2)
            types.put(table[i], table[i + 1]);
    }

    /**
     * The context is not used, and the table is built only once, on the first call.
     */
    public static synchronized MimeTypes getInstance(Context context)
    {
        if(instance == null)
            instance = new MimeTypes();
        return instance;
    }

    /**
     * Never null, and always a type/subtype pair: an unknown name gives the wildcard type.
     */
    public String getMimeType(String fileName)
    {
        // FileUtils.getExtension gives "" for a name without an extension or with only a leading
        // dot, and "" is not in the table.
        String extension = FileUtils.getExtension(fileName).toLowerCase(Locale.ROOT);
        String type = types.get(extension);
        // The platform map is asked only for extensions that are missing from the table above.
        if(type == null)
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        return type == null ? "*/*" : type;
    }

    public int getIconRes(String mimeType)
    {
        if(mimeType.startsWith("image/"))
            return R.drawable.icn_file_image;
        if(mimeType.startsWith("audio/"))
            return R.drawable.icn_file_audio;
        if(mimeType.startsWith("video/"))
            return R.drawable.icn_file_video;
        if(mimeType.equals("application/vnd.android.package-archive"))
            return R.drawable.icn_file_apk;
        return R.drawable.icn_file;
    }
}
