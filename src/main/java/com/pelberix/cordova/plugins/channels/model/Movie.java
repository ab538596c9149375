/*
 * A plain serializable holder for one program's details, filled through setters and read back
 * through getters. Database stores lists of these per channel with Java serialization, so every
 * field type here must itself be serializable.
 */
package com.pelberix.cordova.plugins.channels.model;

import java.io.Serializable;

/**
 * One tile's details, shown as a program of a home-screen channel. Serializable, so Database can
 * keep it.
 */
public class Movie implements Serializable {
    /**
     * A fixed serialVersionUID keeps files already written by Database readable after a recompile,
     * as long as the field changes stay compatible.
     */
    private static final long serialVersionUID = 1L;

    private String id;
    private String title;
    private String description;
    private String releaseDate;
    private String category;
    /**
     * The array setters and getters keep and return the caller's array itself, so later changes to
     * it show through on this object.
     */
    private String[] languages;
    private String cardImageUrl;
    private String[] genres;
    /**
     * Rating starts as an empty string, not null. It stays that way unless setRating is given
     * null.
     */
    private String rating = "";
    /**
     * Held as an int, so a duration above Integer.MAX_VALUE milliseconds cannot be stored here.
     */
    private int durationMs;
    private int episodesCount;
    private String previewURL;
    private String author;
    /**
     * Starts at -1 and keeps that value until setProgramId stores an id.
     */
    private long programId = -1;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getReleaseDate() {
        return releaseDate;
    }

    public void setReleaseDate(String releaseDate) {
        this.releaseDate = releaseDate;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String[] getLanguages() {
        return languages;
    }

    public void setLanguages(String[] languages) {
        this.languages = languages;
    }

    public String getCardImageUrl() {
        return cardImageUrl;
    }

    public void setCardImageUrl(String cardImageUrl) {
        this.cardImageUrl = cardImageUrl;
    }

    public String[] getGenres() {
        return genres;
    }

    public void setGenres(String[] genres) {
        this.genres = genres;
    }

    public String getRating() {
        return rating;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public int getDurationMs() {
        return durationMs;
    }

    public void setDurationMs(int durationMs) {
        this.durationMs = durationMs;
    }

    public int getEpisodesCount() {
        return episodesCount;
    }

    public void setEpisodesCount(int episodesCount) {
        this.episodesCount = episodesCount;
    }

    public String getPreviewURL() {
        return previewURL;
    }

    public void setPreviewURL(String previewURL) {
        this.previewURL = previewURL;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public long getProgramId() {
        return programId;
    }

    public void setProgramId(long programId) {
        this.programId = programId;
    }

    @Override
    public String toString() {
        // Only id, title and programId appear in the text; the other fields are left out.
        return "Movie{id=" + id + ", title=" + title + ", programId=" + programId + "}";
    }
}
