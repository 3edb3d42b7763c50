/*
 * Exercises DatabaseHelper on the test application. Before each test it takes the instance from
 * getInstance and opens its read link. The tests then insert shipping-note rows keyed by a note
 * and a serial number and check the query, update and delete calls and the list insert.
 */
package com.tc.gnsw.db;

import static org.junit.Assert.*;

import com.tc.gnsw.AppTest;
import com.tc.gnsw.entity.DataModel;

import org.junit.Before;
import org.junit.Test;

import java.util.Arrays;
import java.util.List;

public class DatabaseHelperTest extends AppTest {

    private DatabaseHelper db;

    @Before
    public void open() {
        db = DatabaseHelper.getInstance(app);
        db.openReadLink();
    }

    @Test
    public void insertQueryUpdateDelete() {
        long id = db.insert("A1", "0000", "{\"a\":1}");
        db.insert("A1", "0001", "{\"a\":2}");
        db.insert("B1", "0000", "{\"b\":1}");

        // Querying with both keys narrows the result to one row. Querying with the note alone
        // returns every serial of that note. An unknown note gives an empty list, not null.
        List<DataModel> both = db.query("A1", "0000");
        assertEquals(1, both.size());
        assertEquals(id, both.get(0).getId());
        assertEquals("{\"a\":1}", both.get(0).getShippingNoteInfo());
        assertEquals(2, db.query("A1").size());
        assertTrue(db.query("C1").isEmpty());

        db.update((int) id, "A1", "0000", "{\"a\":3}");
        assertEquals("{\"a\":3}", db.query("A1", "0000").get(0).getShippingNoteInfo());

        // Deleting a pair that has no row leaves all three rows in place.
        db.delete("A1", "0009");
        assertEquals(3, db.queryAll().size());
        db.delete("A1", "0000");
        assertTrue(db.query("A1", "0000").isEmpty());
        assertEquals(2, db.queryAll().size());
    }

    @Test
    public void listInsertUpdatesKnownNotesAndInsertsNewOnes() {
        long id = db.insert("A1", "0000", "old");
        // An empty list inserts nothing and returns -1.
        assertEquals(-1, db.insert(Arrays.<DataModel>asList()));

        DataModel known = new DataModel("A1", "0000", "new");
        // A list entry whose note and serial already exist updates that row and returns its id,
        // without adding a row.
        assertEquals(id, db.insert(Arrays.asList(known)));
        assertEquals(1, db.queryAll().size());

        DataModel fresh = new DataModel("B1", "0000", "{}");
        long newId = db.insert(Arrays.asList(fresh));
        assertTrue(newId > id);
        // A new row built with DataModel's three-argument constructor comes back with an empty
        // remark.
        assertEquals("", db.query("B1", "0000").get(0).getRemark());
        assertEquals(2, db.queryAll().size());

        // a second serial number of a known note gets its own row
        db.insert(Arrays.asList(new DataModel("A1", "0001", "{}")));
        assertEquals(1, db.query("A1", "0001").size());
        assertEquals(3, db.queryAll().size());
    }
}
