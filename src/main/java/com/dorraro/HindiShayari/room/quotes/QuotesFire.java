package com.dorraro.HindiShayari.room.quotes;

import androidx.room.RoomDatabase;

import quotes.QuoteDao;

/**
 * Room database of the saved quotes; QuotesFire_Impl supplies the table, schema checks and the
 * single QuoteDao.
 */
public abstract class QuotesFire extends RoomDatabase {

    public abstract QuoteDao getQuotesDao();
}
