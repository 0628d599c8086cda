// Stand-in for the afinal library's FinalDb, written for this project.
// creat opens (or creates) the app's database; the app calls nothing else on it.
package net.tsz.afinal;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class FinalDb {

	private static final String DB_NAME = "afinal.db";

	private final SQLiteDatabase db;

	private FinalDb(SQLiteDatabase db) {
		this.db = db;
	}

	public static FinalDb creat(Context context) {
		// Reopens each call; afinal caches one per database.
		return new FinalDb(context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null));
	}
}
