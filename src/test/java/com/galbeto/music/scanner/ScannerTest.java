/*
 * Covers the parts that MediaScanner and the ID3 code rely on. One test scans a folder into the
 * favourites playlist, reading each reported file through MediaScanListener and the stored rows
 * through TableManager. The other tests build ID3v2.3 bytes by hand and check the header parser,
 * the COMM, USLT and APIC frame bodies, the encoding detection in ID3Util, and the lyric path made
 * for a file with no extension.
 */
package com.galbeto.music.scanner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galbeto.music.activities.LibraryTest;
import com.galbeto.music.util.FileUtils;
import com.tortanor.music.database.TableManager;
import com.tortanor.music.model.PlayList;
import com.tortanor.music.model.Song;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import great.app.luck.Host;

/** The tag rules the media scan rests on, and a scan into a playlist. */
@RunWith(RobolectricTestRunner.class)
public class ScannerTest {

	private Host host;

	@Before
	public void setUp() {
		host = new Host();
	}

	/**
	 * Taking ints lets literals such as 0xff be written without casts. The (byte) cast keeps the
	 * low 8 bits.
	 */
	private static byte[] bytes(int... values) {
		byte[] b = new byte[values.length];
		for (int i = 0; i < values.length; i++) {
			b[i] = (byte) values[i];
		}
		return b;
	}

	@Test
	public void aScanIntoAPlaylistListsTheSongThereAndReportsItsFile() throws Exception {
		File folder = new File(Host.storage(), "album");
		folder.mkdirs();
		File song = LibraryTest.mp3("album/a.mp3", new String[] { "Alpha", "Xavier", "Pieces" }, null);
		List<File> reported = new ArrayList<>();
		MediaScanner scanner = MediaScanner.getInstance();
		scanner.setMediaScanListener(new MediaScanner.MediaScanListener() {
			public void onScanBegin(File folder) {
			}

			public void onScanCancel() {
			}

			// Only onScanning is recorded, with one entry for each file the scan reports.
			public void onScanning(File file, Song song) {
				reported.add(file);
			}

			public void onScanComplete(List<Song> list) {
			}
		});
		PlayList playList = TableManager.getInstance().queryTablePlaylist(PlayList.ID_FAVORITES);
		scanner.scanFolderIntoPlaylist(folder, playList);
		// The scan runs in the background, so the test waits for isScanning() to turn false before
		// it reads the results.
		host.until(() -> !scanner.isScanning());
		// Exactly the one mp3 in the folder is reported.
		assertEquals(List.of(song), reported);
		List<Song> songs = TableManager.getInstance().queryTableSongsByPlayListId(PlayList.ID_FAVORITES);
		assertEquals("Alpha", songs.get(0).getTitle());

		// A song already in the library that is scanned into the favourites becomes one.
		File other = LibraryTest.mp3("b.mp3", null, new String[] { "Bravo", "Xavier", "Quartets" });
		scanner.scanFile(other);
		assertTrue(scanner.scanFileIntoPlaylist(other, playList).isFavorites());
	}

	@Test
	public void aTagWithFlagsAndAnExtendedHeaderIsRead() throws Exception {
		ByteArrayOutputStream tag = new ByteArrayOutputStream();
		// A hand-built tag: a header with its flags byte set, an extended header, a TIT2 title
		// frame holding "Alpha", and then zeros. The parser has to step over the extended header
		// to reach the title.
		tag.write(bytes('I', 'D', '3', 3, 0, 0xc0, 0, 0, 0, 10 + 6 + 16));
		tag.write(bytes(0, 0, 0, 6, 0, 0, 0, 0, 0, 0));
		tag.write(bytes('T', 'I', 'T', '2', 0, 0, 0, 6, 0, 0, 0, 'A', 'l', 'p', 'h', 'a'));
		tag.write(new byte[1000]);
		File file = new File(Host.storage(), "flags.mp3");
		try (FileOutputStream out = new FileOutputStream(file)) {
			tag.writeTo(out);
		}
		ID3v2_3Parser parser = new ID3v2_3Parser();
		assertTrue(parser.read(file));
		assertEquals("Alpha", parser.getTitle());
	}

	@Test
	public void framesFindTheirTextAndPictureBehindTheDescription() {
		byte[] flags = new byte[2];
		// A COMM body: an encoding byte, a three-letter language, a description ended by a zero,
		// and then the text. Only the text after the description is returned.
		byte[] comm = bytes(0, 'e', 'n', 'g', 'd', 0, 'N', 'i', 'c', 'e');
		assertEquals("Nice", new COMMFrame("COMM", comm.length, flags, comm).getBodyString());

		// Here the encoding byte selects UTF-16 with a byte-order mark. The description "A" ends
		// with a two-byte zero, and what follows decodes as "La".
		byte[] lyric = bytes(1, 'e', 'n', 'g', 0xff, 0xfe, 'A', 0, 0, 0, 0xff, 0xfe, 'L', 0, 'a', 0);
		assertEquals("La", new USTLFrame("USLT", lyric.length, flags, lyric).getBodyString());

		// An APIC body: an encoding byte, a MIME type ended by a zero, a picture-type byte, a
		// UTF-16 description ended by two zeros, and then the raw image bytes that
		// getPictureByte() returns.
		byte[] picture = bytes(1, 'i', 'm', 'a', 'g', 'e', '/', 'p', 'n', 'g', 0, 3, 0xff, 0xfe, 'A', 0, 0, 0, 7, 8, 9);
		assertArrayEquals(bytes(7, 8, 9), new APICFrame("APIC", picture.length, flags, picture).getPictureByte());
	}

	@Test
	public void encodingsAreTold() {
		assertTrue(ID3Util.isGbk("中文".getBytes(Charset.forName("GBK"))));
		// A leading encoding byte of 1 followed by the 0xff 0xfe mark is read as UTF-16LE. A bare
		// ASCII byte falls back to GBK.
		assertEquals(ID3Util.FORMAT_UTF_16LE, ID3Util.getEncode(bytes(1, 0xff, 0xfe, 'A', 0)));
		assertEquals(ID3Util.FORMAT_GBK, ID3Util.getEncode(bytes('A')));
	}

	@Test
	public void aSongFileWithoutAnExtensionHasALyricPath() {
		Song song = new Song();
		// The folder name contains a dot and the file has no extension, so the .lrc name has to be
		// built from "track" and not cut at the folder's dot.
		song.setFilePath(new File(Host.storage(), "a.b/track").getPath());
		assertTrue(FileUtils.getLrcSavePath(song).endsWith("/track.lrc"));
	}
}
