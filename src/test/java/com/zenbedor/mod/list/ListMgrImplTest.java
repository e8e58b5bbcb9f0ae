/*
 * Saves one comic, one song and one channel through the list manager, waits for the background
 * saves to end, then reads each back into fresh lists straight from the database. Each field must
 * survive the round trip. The only state shared between the two halves is the database behind
 * DatabaseCenter, which the saves write and the loads read.
 */
package com.zenbedor.mod.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import com.zenbedor.base.bean.ComicDef.COMIC_AREA;
import com.zenbedor.base.bean.ComicDef.COMIC_TYPE;
import com.zenbedor.base.bean.ComicInfoBase;
import com.zenbedor.base.bean.MusicItem;
import com.zenbedor.base.bean.TvItem;
import com.zenbedor.base.database.DatabaseCenter;
import com.zenbedor.base.utils.KwThreadPool;
import com.zenbedor.core.modulemgr.ModMgr;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ListMgrImplTest {

	@Test
	public void comicSongAndChannelAreReadBackAfterARestart() throws Exception {
		IListMgr lists = ModMgr.getListMgr();
		ComicInfoBase comic = new ComicInfoBase();
		comic.rid = "restore-7731";
		comic.name = "Night Sky";
		comic.cartoonist = "Ann";
		// Indices 2 and 3 rather than 0, so a load that fell back to the first constant would fail
		// the equality checks below.
		comic.area = COMIC_AREA.values()[2];
		comic.type = COMIC_TYPE.values()[3];
		comic.lastReadPartId = "p12";
		lists.addComic(ListType.LIST_RESTORE, comic);
		MusicItem song = new MusicItem();
		song.id = 7731;
		song.name = "Rain";
		song.artist = "Bo";
		song.url = "http://music.example/7731.mp3";
		song.duration = 215;
		lists.getMusicList().add(song);
		TvItem channel = new TvItem();
		channel.id = 7731;
		channel.title = "Live";
		channel.des = "news at nine";
		lists.getTvList().add(channel);

		// what the list manager's save timer runs; the saves queue on the one-thread NORMAL pool
		((ListMgrImpl) lists).save();
		final CountDownLatch saved = new CountDownLatch(1);
		// Posted after save(), so on the one-thread pool this countdown runs only after the queued
		// saves have finished. Waiting on it is the end-of-save signal, for at most 10 s.
		KwThreadPool.runThread(KwThreadPool.JobType.NORMAL, saved::countDown);
		assertTrue("saves did not end", saved.await(10, TimeUnit.SECONDS));

		// a restart: fresh lists loaded from the database
		SQLiteDatabase db = DatabaseCenter.getInstance().getReadableDatabase();
		// The id, ordinal + 1, has to name the list the comic was saved under, or loadComic finds
		// no row and c stays null.
		ComicList comics = new ComicList(ListType.LIST_RESTORE.ordinal() + 1, ListType.LIST_RESTORE);
		new ListMgrImpl().loadComic(db, comics);
		ComicInfoBase c = null;
		// Other rows may be in the list; the loop keeps the one whose rid matches.
		for (ComicInfoBase each : comics) {
			if (each.rid.equals(comic.rid)) c = each;
		}
		assertNotNull("comic not stored", c);
		assertEquals("Night Sky", c.name);
		assertEquals("Ann", c.cartoonist);
		assertEquals(comic.area, c.area);
		assertEquals(comic.type, c.type);
		assertEquals("p12", c.lastReadPartId);

		MusicList songs = new MusicList();
		songs.load(db, 1);
		// indexOfEx gives the index of the stored copy; a miss would make get fail before any
		// field is compared.
		MusicItem s = songs.get(songs.indexOfEx(song));
		assertEquals("Rain", s.name);
		assertEquals("Bo", s.artist);
		assertEquals(song.url, s.url);
		assertEquals(215, s.duration);

		TvList channels = new TvList();
		channels.load(db, 1);
		TvItem t = channels.get(channels.indexOfEx(channel));
		assertEquals("Live", t.title);
		assertEquals("news at nine", t.des);
	}
}
