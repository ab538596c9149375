/*
 * Turns remote catalog JSON into Movie objects. retrieveMoviesForRecommendations reads a
 * groups/items feed and makes bare entries with only id, title and cover.
 * createMoviesFromContentTiles fetches a detail document per tile through NetworkUtil and fills in
 * description, year, languages, genres, rating, runtime and author. When a trailer is present it
 * follows the feature, then a representation, then a SMIL document to derive a preview URL. Parse
 * and fetch failures are logged or swallowed, so callers get partial lists or null fields rather
 * than exceptions.
 */
package com.pelberix.cordova.plugins.channels.util;

import android.content.Context;
import android.util.Log;

import com.pelberix.cordova.plugins.channels.model.Movie;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Util class for parsing Movie data from Database content. Can create Movie objects for populating Tiles.
 * Also handles new URL creation for retrieving additional MPD file for preview.
 */
public final class MovieUtil {

    public static final String TAG = "MovieUtil";

    /**
     * Items with a "movie" key become category "movie" keyed by movieNumber, and items with a
     * "season" key become "series" keyed by seasonNumber; description and year are empty and the
     * arrays are empty. One JSONException anywhere ends the whole parse, and the movies collected
     * up to that point are returned.
     */
    public static List<Movie> retrieveMoviesForRecommendations(String jsonURL) {
        final List<Movie> moviesList = new ArrayList<>();
        try {
            JSONObject json = new JSONObject(NetworkUtil.getDataStringFromAddress(jsonURL));
            JSONObject content = json.getJSONObject("content");
            JSONArray contentGroups = content.getJSONArray("groups");
            Log.i(TAG, "contentGroups.length() = " + contentGroups.length());
            for (int i = 0; i < contentGroups.length(); i++) {
                final JSONObject group = contentGroups.getJSONObject(i);
                final JSONArray groupItems = group.getJSONArray("items");
                Log.i(TAG, "group.type = " + group.getString("groupType") + " | length() = " + groupItems.length());
                for (int j = 0; j < groupItems.length(); j++) {
                    final JSONObject item = groupItems.getJSONObject(j);
                    // The "movie" key is checked first, so an item holding both keys counts as a
                    // movie; items with neither key are skipped.
                    if (item.has("movie")) {
                        Log.i(TAG, "> Add movie to the list: " + item);
                        final JSONObject movie = item.getJSONObject("movie");
                        moviesList.add(buildMovieInfo("movie", movie.getString("movieNumber"), movie.getString("title"), "", "",
                                movie.getJSONObject("smallCoverImage").getString("href"), new String[0], new String[0]));
                    } else if (item.has("season")) {
                        final JSONObject season = item.getJSONObject("season");
                        Log.i(TAG, "> Add season to the list: " + season);
                        moviesList.add(buildMovieInfo("series", season.getString("seasonNumber"), season.getString("title"), "", "",
                                season.getJSONObject("smallCoverImage").getString("href"), new String[0], new String[0]));

                    }
                }
            }
        } catch (final JSONException e) {
            e.printStackTrace();
        }
        return moviesList;
    }

    /**
     * Copies the arguments into a new Movie; rating, duration, episode count, preview URL and
     * author stay unset for the caller to add.
     */
    public static Movie buildMovieInfo(String category, String id, String title, String description, String year,
                                       String cardImageURL, String[] languages, String[] genres) {
        final Movie movie = new Movie();

        movie.setId(id);
        movie.setTitle(title);
        movie.setDescription(description);
        movie.setReleaseDate(year);
        movie.setCategory(category);
        movie.setLanguages(languages);
        movie.setCardImageUrl(cardImageURL);
        movie.setGenres(genres);

        return movie;
    }

    /**
     * Each tile has its own try, so a tile with missing keys is logged and skipped while the rest
     * are still processed. Tiles with an empty title, or whose detail fetch yields null, add
     * nothing.
     */
    public static List<Movie> createMoviesFromContentTiles(Context context, JSONArray contentTiles) {
        final List<Movie> moviesList = new ArrayList<>();
        for (int i = 0; i < contentTiles.length(); i++) {
            try {
                final JSONObject tile = contentTiles.getJSONObject(i);
                if (tile.getString("title").length() > 0) {
                    final String actionData = tile.getString("action_data");
                    // A hyphen in action_data marks a series: "abc-123" fetches season details for
                    // "123", while "456" fetches movie details for "456".
                    final boolean isSeries = actionData.contains("-");
                    final JSONObject movieDetails = fetchMovieDetails(context, isSeries, actionData);
                    if (movieDetails != null) {
                        Log.i(TAG, "> Add movie to the list: " + tile.getString("title"));
                        final JSONObject content = movieDetails.getJSONObject("content");
                        final JSONObject movie = content.getJSONObject(isSeries ? "season" : "movie");
                        final String posterURL = movie.getJSONObject("smallCoverImage").getString("href");
                        final String description = movie.getString("fullDescription");
                        final String year = movie.getString("yearOfProduction");
                        final String author = movie.optString("copyright", null);
                        final JSONArray languagesJSON = movie.getJSONArray("audioLanguages");
                        final String[] languages = jsonArrayToStrings(languagesJSON);
                        final JSONArray genresJSON = movie.getJSONArray("genres");
                        final String[] genres = jsonArrayToStrings(genresJSON);

                        // The raw action_data becomes the id, and originalTitle is used rather
                        // than title.
                        final Movie movieObj = buildMovieInfo("movie", actionData, movie.getString("originalTitle"),
                                description, year, posterURL, languages, genres);
                        if (movie.has("ratings")) {
                            final JSONObject ratings = movie.getJSONObject("ratings");
                            // communityRating is halved into a float, so 7 becomes "3.5".
                            final float rating = ratings.getInt("communityRating") / 2f;
                            movieObj.setRating(String.valueOf(rating));
                        }
                        if (movie.has("movieRuntime")) {
                            // Runtime is given in minutes and is stored in milliseconds: 90 gives
                            // 5,400,000.
                            movieObj.setDurationMs(movie.getInt("movieRuntime") * 60 * 1000);
                        }
                        if (movie.has("episodesCount")) {
                            movieObj.setEpisodesCount(movie.getInt("episodesCount"));
                        }
                        // The preview stays unset unless a Trailer feature resolves to an SD
                        // MpegDashTranscoded manifest, and even then it may be null if the SMIL
                        // step fails.
                        if (movie.has("features")) {
                            final JSONArray featuresJSON = movie.getJSONArray("features");
                            final JSONObject featureJSON = fetchTrailerDetails(context, featuresJSON);
                            if (featureJSON != null && featureJSON.has("representations")) {
                                final JSONArray representations = featureJSON.getJSONArray("representations");
                                final String manifestURL = findTrailerManifestURL(representations, "SD", "MpegDashTranscoded");
                                if (manifestURL != null) {
                                    final String previewURL = fetchTrailerMPDUrl(manifestURL);
                                    movieObj.setPreviewURL(previewURL);
                                }
                            }
                        }
                        if (author != null) {
                            movieObj.setAuthor(author);
                        }
                        moviesList.add(movieObj);
                    }
                }
            } catch (final JSONException e) {
                e.printStackTrace();
            }
        }

        return moviesList;
    }

    private static String fetchTrailerMPDUrl(String xmlURL) {
        String xmlStr = NetworkUtil.getDataStringFromAddress(xmlURL);
        final DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
        try {
            // Keep external entities of the fetched XML from being resolved
            builderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            builderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (final ParserConfigurationException e) {
            // Parser without these features; it goes on with its defaults
        }
        // Entity references are left unexpanded as well, so the parsed tree keeps them as
        // reference nodes.
        builderFactory.setExpandEntityReferences(false);
        DocumentBuilder builder;
        Document doc;
        String resultURL = null;
        try {
            builder = builderFactory.newDocumentBuilder();
            doc = builder.parse(new InputSource(new StringReader(xmlStr)));
            // The path is relative to the document node, so it only matches when the root element
            // is smil.
            String expression = "smil/body/seq/media/@src";
            final List<String> stringList = evaluateXPath(doc, expression);
            resultURL = stringList.get(0);
            resultURL = resultURL.substring(0, resultURL.lastIndexOf("/")) + "/Manifest";
            if (resultURL.contains("s28")) {
                resultURL = resultURL.replaceAll("s28", "s1");
            }
            Log.i(TAG, "fetchTrailerMPDUrl = " + resultURL);
        } catch (final ParserConfigurationException e) {
            e.printStackTrace();
        } catch (final SAXException e) {
            e.printStackTrace();
        } catch (final IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return resultURL;
    }

    /**
     * Scans every feature and fetches the player document of each "Trailer". A later trailer that
     * loads overwrites an earlier one, so the last successful one wins. Fetches that return null
     * or lack "content" are skipped, but a missing "feature" throws and ends the scan, keeping
     * whatever was found before.
     */
    private static JSONObject fetchTrailerDetails(Context context, JSONArray featuresJSON) {
        JSONObject featureJSON = null;
        try {
            for (int i = 0; i < featuresJSON.length(); i++) {
                final JSONObject feat = featuresJSON.getJSONObject(i);
                if (feat.has("featureType") && feat.getString("featureType").equals("Trailer")) {
                    final JSONObject featPlayer = feat.getJSONObject("player");
                    final String jsonURL = featPlayer.getString("href");
                    final JSONObject trailerJSON = NetworkUtil.fetchJSON(context, jsonURL);
                    if (trailerJSON == null || !trailerJSON.has("content")) {
                        continue;
                    }
                    final JSONObject content = trailerJSON.getJSONObject("content");
                    featureJSON = content.getJSONObject("feature");
                }
            }
        } catch (final JSONException e) {
            e.printStackTrace();
        }
        return featureJSON;
    }

    /**
     * For a series, split("-")[1] is the text between the first and second hyphen ("a-b-c" gives
     * "b"). For a movie, the fixed paging parameters are appended. fetchJSON already returns null
     * on its own failures, and anything it throws is also turned into null here, which the caller
     * treats as a skipped tile.
     */
    private static JSONObject fetchMovieDetails(Context context, boolean isSeries, String actionData) {
        String resourceURL;
        if (isSeries) {
            resourceURL = "https://vod-api.example/cvss/ce01-cdn/vodplayer/v3/seasondetails/32004/"
                    + actionData.split("-")[1];
        } else {
            resourceURL = "https://vod-api.example/cvss/ce01-cdn/vodplayer/v3/details/32004/" + actionData
                    + "?&pagingSourceDocumentId=57967&pagingSourceIndex=1";
        }
        Log.i(TAG, "resourceUrl: " + resourceURL);
        try {
            return NetworkUtil.fetchJSON(context, resourceURL);
        } catch (final Exception e) {
            return null;
        }
    }

    /**
     * Consumes the array: each remove(0) takes the front value and stores it at the index equal to
     * the remaining length, so ["de","en"] becomes ["en","de"]. The source array, part of the
     * fetched movie JSON, ends up empty.
     */
    private static String[] jsonArrayToStrings(JSONArray jsonArray) {
        final String[] strings = new String[jsonArray.length()];
        while (jsonArray.length() > 0) {
            final String val = jsonArray.remove(0).toString();
            strings[jsonArray.length()] = val;
        }
        return strings;
    }

    /**
     * Walks from the last representation to the first and returns the href of the first content
     * package of the first match found, that is, the last matching one. Any JSONException, such as
     * a missing quality field, ends the search with null instead of trying the remaining entries.
     */
    private static String findTrailerManifestURL(JSONArray representations, String quality, String type) {
        int i = representations.length();
        while (i-- > 0) {
            try {
                final JSONObject repr = representations.getJSONObject(i);
                if (repr.getString("quality").equals(quality) && repr.getString("type").equals(type)) {
                    final JSONObject contentPackage = repr.getJSONArray("contentPackages").getJSONObject(0);
                    final JSONObject media = contentPackage.getJSONObject("media");
                    final String manifestURL = media.getString("href");
                    Log.i(TAG, "manifestURL = " + manifestURL);
                    return manifestURL;
                }
            } catch (final JSONException e) {
                e.printStackTrace();
                break;
            }
        }
        return null;
    }

    /**
     * Collects the node value of every matched node, which for attribute nodes is the attribute
     * text. A bad expression is logged and gives an empty list.
     */
    private static List<String> evaluateXPath(Document document, String expression)
            throws Exception {
        final XPathFactory xPathfactory = XPathFactory.newInstance();
        final XPath xpath = xPathfactory.newXPath();
        final List<String> stringList = new ArrayList<>();
        try {
            final XPathExpression expr = xpath.compile(expression);
            final NodeList nodes = (NodeList) expr.evaluate(document, XPathConstants.NODESET);
            for (int i = 0; i < nodes.getLength(); i++) {
                final String node = nodes.item(i).getNodeValue();
                stringList.add(node);
            }
        } catch (final XPathExpressionException e) {
            e.printStackTrace();
        }
        return stringList;
    }
}
