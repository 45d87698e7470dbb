/*
 * Declares a Room database whose single abstract accessor supplies the video DAO.
 */
package com.dorraro.HindiShayari.room.video;

import androidx.room.RoomDatabase;

import video.db.VideoDao;

public abstract class VideoFire extends RoomDatabase {

    public abstract VideoDao getVideoDao();
}
