package com.galbeto.music.util;

import android.content.Context;

import com.tortanor.music.model.Song;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;

/**
 * All storage lives under one home folder on external storage, split into album, lyric, songs and
 * cache subfolders.
 */
public class FileUtils {
	private static final String LOG_TAG = "FileUtils";

	private static final String HOME_DIR = "galbeto";

	private static final String ALBUM_DIRECTORY = HOME_DIR + "/album";
	
	private static final String LRC_DIRECTORY = HOME_DIR + "/lyric";

	private static final String DOWNLOAD_DIRECTORY = HOME_DIR + "/songs";

	public static final String MP3_LOWCASE_FILE_TYPE = ".mp3";
	
	public static final String MP3_UPCASE_FILE_TYPE = ".MP3";
	
	public static File getLrcDirectory() {
        File lrcDirectory = null;

        // Returns null when external storage is not mounted, and callers must handle that; the
        // mkdirs result is not checked.
        if (android.os.Environment.MEDIA_MOUNTED.equals(StorageUtil.getExternalStorageState())) {
        	lrcDirectory = new File(StorageUtil.getExternalStorageDirectory(), LRC_DIRECTORY);

            if (!lrcDirectory.exists()) {
            	lrcDirectory.mkdirs();
            }
        }

        return lrcDirectory;
    }
	
	/**
	 * Builds the path as "artist-title.lrc"; returns null when there is no storage or both names
	 * are blank, so no nameless ".lrc" file is made.
	 */
	private static String getLrcSavePath(String title, String artist) {
        File lrcDirectory = getLrcDirectory();
        String filePath = null;
        if (lrcDirectory != null) {
            String name = getFileName(title, artist);
            if (name.length() > 0) {
                filePath = lrcDirectory.getAbsolutePath() + File.separatorChar + name + ".lrc";
            }
        }
        return filePath;
    }
	
	public static String getLrcSavePath(Song song) {
        if (song == null) {
            return null;
        } else {
            String path = song.getFilePath();
            if (path != null) {
                // Keeps the leading slash from the audio path, so appending to the directory path
                // needs no separator, e.g. "/x/a.mp3" gives "/a.lrc"; a name with no dot is kept
                // whole.
                int start = path.lastIndexOf('/');
                int end = path.lastIndexOf('.');
                if (end < start) {
                    end = path.length();
                }
                String name = path.substring(start, end) + ".lrc";
                File lrcDirectory = getLrcDirectory();
                if (lrcDirectory != null) {
                    return lrcDirectory.getAbsolutePath() + name;
                } else {
                    return null;
                }
            } else {
                // Songs with no file path fall back to a name built from the artist and the title.
                return getLrcSavePath(song.getTitle(), song.getArtist());
            }
        }
    }
	
	/**
     * Save lyric to SD card.
     * 
     * @param lrc
     *            Lyric content that will be saved to the device storage.
     * @param name
     *            The name of the song.
     * @param artist
     *            The name of the artist.
     */
    public static void saveLrcFile(String lrc, String name, String artist) {
        // A null lyric writes nothing; an unusable path is skipped in silence.
        if (lrc != null) {
            String path = getLrcSavePath(name, artist);
            if (path != null) {
                File file = new File(path);
                writeOutput(lrc, file);
            }
        }
    }
    
    /**
     * Get the download directory on SD card.
     * 
     * @return File object of the download directory. If SD card is not mounted,
     *         this method will return null.
     */
    public static File getDownloadDirectory() {
        File downloadDirectory = null;

        // Same mount rule as the lyric folder: null when external storage is unavailable.
        if (android.os.Environment.MEDIA_MOUNTED.equals(StorageUtil.getExternalStorageState())) {
            downloadDirectory = new File(StorageUtil.getExternalStorageDirectory(), DOWNLOAD_DIRECTORY);

            if (!downloadDirectory.exists()) {
                downloadDirectory.mkdirs();
            }
        }

        return downloadDirectory;
    }
	
	/**
	 * Write some content to file.
	 * 
	 * @param text
	 *            Content that will be written to file.
	 * @param file
	 *            File that will be written to.
	 */
	public static void writeOutput(String text, File file) {
		// Existing content is overwritten. On an IOException the stream is closed and the error
		// is only logged.
		try (FileOutputStream fout = new FileOutputStream(file);
				Writer out = new OutputStreamWriter(fout, "utf-8")) {
			out.write(text);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
     * Read content from file
     * 
     * @param file
     *            File to read from.
     * 
     * @return Content of file, null will be returned when there is an exception
     *         while reading the file.
     */
    public static String readInput(File file) {
        // Reads one char at a time through a BufferedReader, which keeps this from costing a
        // system call per char.
        StringBuffer result = new StringBuffer();
        try (FileInputStream fin = new FileInputStream(file);
                Reader in = new BufferedReader(new InputStreamReader(fin, "utf-8"))) {

            int c;

            while (true) {
                c = in.read();
                if (c > -1) {
                    result.append((char) c);
                } else {
                    break;
                }
            }

            return result.toString();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
	
	/**
     * Copy source file to destination file.
     * 
     * @param src
     *            The file that will be copied.
     * @param dest
     *            The target file that will copy to.
     * 
     * @return Return true if copy file successful.
     */
    public static boolean copyFile(File src, File dest) {
        // The input is closed in finally, so it is released even when copyToFile fails.
        try {
            InputStream in = new FileInputStream(src);
            try {
                return copyToFile(in, dest);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return false;
        }
    }

	public static final int IO_BUFFER_SIZE = 4 * 1024;

	/**
	 * Any existing target is deleted first, and an IOException gives false rather than being
	 * thrown. The caller keeps ownership of inputStream and this method does not close it.
	 */
	public static boolean copyToFile(InputStream inputStream, File file) {
		try {
			// make sure there is no existing output file
			if (file.exists())
				file.delete();
			// write the inputStream to a FileOutputStream
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buf = new byte[IO_BUFFER_SIZE];
				int len;
				// A read of 0 bytes loops again; only -1 ends the copy.
				while ((len = inputStream.read(buf)) >= 0)
					out.write(buf, 0, len);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			return false;
		}
		return true;
	}
	
	/**
	 * Neither stream is closed here; the caller owns both. Exceptions propagate to the caller.
	 */
	public static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] b = new byte[4 * 1024];
        int read;
        while ((read = in.read(b)) != -1) {
            out.write(b, 0, read);
        }
    }

	/**
	 * Close stream.
	 * 
	 * @param closeable
	 *            Closeable object that will be closed.
	 */
	public static void closeStream(Closeable closeable) {
		// Any close failure is swallowed so cleanup code never throws.
		if (closeable != null)
			try {
				closeable.close();
			} catch (IOException e) {
				// do nothing
			}
	}
	
	/**
	 * Check whether the file is a music file.
	 * 
	 * @param file
	 *            The file to be checked.
	 * 
	 * @return The result of the check
	 */
	public static boolean isMusicFile(File file) {
		// The extension match ignores case, so ".Mp3" counts; a name like "mp3" with no dot is
		// rejected.
		if (file != null && !file.isDirectory()) {
			String filename = file.getName();
			if (filename.contains(".")) {
				String extension = filename.substring(filename
						.lastIndexOf('.'));
				if (extension.toLowerCase().equals(MP3_LOWCASE_FILE_TYPE)) {
					return true;
				}
			}
		}

		return false;
	}

	public static boolean isMusicFile(String filename) {
		// Same rule as the File overload; a path that does not exist is not a directory, so it can
		// still match.
		if (filename != null && !new File(filename).isDirectory()) {
			if (filename.contains(".")) {
				String extension = filename.substring(filename
						.lastIndexOf('.'));
				if (extension.toLowerCase().equals(MP3_LOWCASE_FILE_TYPE)) {
					return true;
				}
			}
		}

		return false;
	}
	
	/**
	 * Get song name from file name
	 * @param fileName file name
	 * @return song name
	 */
	public static String getMusicNameFromFileName(String fileName) {
        // Replaces every occurrence and not just the suffix, so "a.mp3b.mp3" becomes "ab". A mixed
        // case ending like ".Mp3" is left as it is.
        String songName = fileName.replace(FileUtils.MP3_LOWCASE_FILE_TYPE, "");
        songName = songName.replace(FileUtils.MP3_UPCASE_FILE_TYPE, "");
        return songName;
    }
	
	private static final String CACHE_DIRECTORY = HOME_DIR + "/cache";
	
	public static File getCacheDirectory(Context context) {
        File cacheDirectory = null;

        // Falls back to the app's private cache when external storage is missing, so the result is
        // never null for a valid context.
        if (android.os.Environment.MEDIA_MOUNTED.equals(StorageUtil.getExternalStorageState())) {
            cacheDirectory = new File(StorageUtil.getExternalStorageDirectory(), CACHE_DIRECTORY);

            if (!cacheDirectory.exists()) {
                cacheDirectory.mkdirs();

                // Created only on first creation of the folder; it keeps cached files out of the
                // media scanner. Failures are ignored.
                try {
                    (new File(cacheDirectory, ".nomedia")).createNewFile();
                } catch (IOException ex) {
                    // do nothing
                }
            }
        } else {
            cacheDirectory = context.getCacheDir();
        }

        return cacheDirectory;
    }
	
	/**
	 * The artist comes first, joined with "-" only when both parts are non-blank; "  " and null
	 * both count as absent, so the result may be empty.
	 */
	private static String getFileName(String title, String artist) {
        StringBuilder sb = new StringBuilder();

        if (artist != null) {
            artist = artist.trim();
            if (artist.length() > 0) {
                sb.append(artist);
            }
        }

        if (title != null) {
            title = title.trim();
            if (title.length() > 0) {
                if (sb.length() > 0) {
                    sb.append("-");
                }
                sb.append(title);
            }
        }

        String name = sb.toString();

        return name;
    }
}
