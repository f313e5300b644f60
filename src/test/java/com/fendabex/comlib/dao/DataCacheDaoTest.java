/*
 * Runs the cache and version DAOs against the per-user database for user "7": it saves two rows,
 * replaces them with one and updates the version, then checks that user "8" sees nothing.
 */
package com.fendabex.comlib.dao;

import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;

import com.fendabex.comlib.im.o.ChatMsgEntity;

/** The per-user database (xUtils replacement) as the cache and version DAOs use it. */
@RunWith(RobolectricTestRunner.class)
public class DataCacheDaoTest {

	@Test
	public void rowsAreSavedReplacedAndVersionedPerTag() {
		Context c = RuntimeEnvironment.getApplication();
		// addData records this login count, 3, as the tag's version, which version[0] then shows.
		UserDao.saveLoginCount(c, "7", 3);
		ChatMsgEntity a = new ChatMsgEntity(), b = new ChatMsgEntity();
		a.msg_id = 1;
		b.msg_id = 2;
		assertTrue(DataCacheDao.addData(c, "7", Arrays.asList(a, b), ChatMsgEntity.class));
		// Filled by getAllDatas: [0] holds the login count and [1] the save time.
		long[] version = new long[2];
		assertEquals(2, DataCacheDao.getAllDatas(c, "7", ChatMsgEntity.class, version).size());
		assertEquals(3, version[0]);
		assertTrue(version[1] > 0);

		assertTrue(DataCacheDao.upAlldata(c, "7", Arrays.asList(b), ChatMsgEntity.class));
		// upAlldata replaced both rows, so the only row left is b, with msg_id 2.
		assertEquals(2, DataCacheDao.getAllDatas(c, "7", ChatMsgEntity.class, version).get(0).msg_id);

		DataVersionDao.upDataVersion(c, "7", ChatMsgEntity.class, 5);
		assertEquals(5, DataVersionDao.getDataVersionLoginCount(c, "7", ChatMsgEntity.class));
		assertNull("another user's database holds nothing", DataVersionDao.getDataVersion(c, "8", ChatMsgEntity.class));
	}
}
