package com.quavidex.stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;

/**
 * The stub cloud server's catalogue, read from stubs/data/cloud/catalogue.json: categories with
 * their tags, the albums of each tag, the tracks of each album (listed or generated from a
 * pattern), and the speaker cloud's channels, each playing the tracks of its albums in order.
 * The Alink cloud's channel list (stubs/data/alink_channels.json) adds one channel per collection,
 * playing its items in list order.
 */
final class CloudCatalogue {

    static final class Category {
        final int id;
        final String title;
        final List<Tag> tags = new ArrayList<>();

        Category(int id, String title) {
            this.id = id;
            this.title = title;
        }
    }

    static final class Tag {
        final String name;
        final List<Album> albums = new ArrayList<>();

        Tag(String name) {
            this.name = name;
        }
    }

    static final class Album {
        final int id;
        final String title;
        final String nickname;
        final int categoryId;
        final List<Track> tracks = new ArrayList<>();

        Album(int id, String title, String nickname, int categoryId) {
            this.id = id;
            this.title = title;
            this.nickname = nickname;
            this.categoryId = categoryId;
        }
    }

    static final class Track {
        final long id;
        final int number;
        final String title;
        final int seconds;
        final Album album;

        Track(long id, int number, String title, int seconds, Album album) {
            this.id = id;
            this.number = number;
            this.title = title;
            this.seconds = seconds;
            this.album = album;
        }
    }

    static final class Channel {
        final int id;
        final String name;
        final int channelType;
        final List<Track> items = new ArrayList<>();

        Channel(int id, String name, int channelType) {
            this.id = id;
            this.name = name;
            this.channelType = channelType;
        }
    }

    /** Each map by id, in catalogue order; every album once. */
    final Map<Integer, Category> categories = new LinkedHashMap<>();
    final Map<Integer, Album> albums = new LinkedHashMap<>();
    final Map<Long, Track> tracks = new LinkedHashMap<>();
    final Map<Integer, Channel> channels = new LinkedHashMap<>();
    /** The items of the Alink cloud's channel list by id; no album of the catalogue holds them. */
    final Map<Long, Track> items = new LinkedHashMap<>();

    @SuppressWarnings("unchecked")
    CloudCatalogue(String json, String channelListJson) {
        Map<String, Object> root = CloudServer.parseObject(json);
        for (Object c : (List<Object>) root.get("categories")) {
            Map<String, Object> cm = (Map<String, Object>) c;
            Category category = new Category(intOf(cm.get("id")), (String) cm.get("title"));
            categories.put(category.id, category);
            for (Object t : (List<Object>) cm.get("tags")) {
                Map<String, Object> tm = (Map<String, Object>) t;
                Tag tag = new Tag((String) tm.get("name"));
                category.tags.add(tag);
                for (Object a : (List<Object>) tm.get("albums")) {
                    tag.albums.add(album((Map<String, Object>) a, category.id));
                }
            }
        }
        List<Object> channelList = (List<Object>) root.get("channels");
        if (channelList != null) {
            for (Object c : channelList) {
                Map<String, Object> cm = (Map<String, Object>) c;
                Channel channel = new Channel(intOf(cm.get("id")), (String) cm.get("name"),
                        intOf(cm.get("channelType")));
                for (Object albumId : (List<Object>) cm.get("albums")) {
                    Album album = albums.get(intOf(albumId));
                    if (album == null) {
                        throw new IllegalArgumentException("channel " + channel.id + ": no album " + albumId);
                    }
                    channel.items.addAll(album.tracks);
                }
                channels.put(channel.id, channel);
            }
        }
        for (JsonElement element : JsonParser.parseString(channelListJson).getAsJsonArray()) {
            JsonObject item = element.getAsJsonObject();
            int id = intOf(item.get("collectionId").getAsString());
            Channel channel = channels.get(id);
            if (channel == null) {
                channel = new Channel(id, "Collection " + id, 0);
                channels.put(id, channel);
            }
            // The list names no artist or length: the collection stands for the album, and an item
            // lasts the catalogue's default length.
            Album collection = channel.items.isEmpty() ? new Album(id, channel.name, "", 0) : channel.items.get(0).album;
            Track track = new Track(Long.parseLong(item.get("id").getAsString()), channel.items.size() + 1,
                    item.get("name").getAsString(), 180, collection);
            channel.items.add(track);
            items.put(track.id, track);
        }
    }

    @SuppressWarnings("unchecked")
    private Album album(Map<String, Object> am, int categoryId) {
        int id = intOf(am.get("id"));
        Album known = albums.get(id);
        if (known != null) {
            return known;
        }
        Album album = new Album(id, (String) am.get("title"), (String) am.get("nickname"), categoryId);
        List<Object> range = (List<Object>) am.get("seconds");
        int min = range == null ? 180 : intOf(range.get(0));
        int max = range == null ? min : intOf(range.get(1));
        List<String> titles = new ArrayList<>();
        if (am.get("titles") != null) {
            for (Object title : (List<Object>) am.get("titles")) {
                titles.add((String) title);
            }
        } else {
            int count = intOf(am.get("count"));
            String pattern = (String) am.get("title_pattern");
            for (int n = 1; n <= count; n++) {
                titles.add(String.format(Locale.ROOT, pattern, n));
            }
        }
        for (int n = 1; n <= titles.size(); n++) {
            // Lengths spread over [min, max] in a fixed order, so every run gives the same ones.
            int seconds = min + (max > min ? (n * 97 + id * 31) % (max - min + 1) : 0);
            Track track = new Track(id * 1000L + n, n, titles.get(n - 1), seconds, album);
            album.tracks.add(track);
            tracks.put(track.id, track);
        }
        albums.put(id, album);
        return album;
    }

    /** The items whose titles hold keyword, ignoring case; none for an empty keyword. */
    static <T> List<T> search(Collection<T> items, Function<T, String> title, String keyword) {
        List<T> found = new ArrayList<>();
        if (keyword.isEmpty()) {
            return found;
        }
        String k = keyword.toLowerCase(Locale.ROOT);
        for (T item : items) {
            if (title.apply(item).toLowerCase(Locale.ROOT).contains(k)) {
                found.add(item);
            }
        }
        return found;
    }

    static int intOf(Object value) {
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        return Integer.parseInt(String.valueOf(value).trim());
    }
}
