package com.pribetro.android.share.tumblr;

/**
 * POJO class for JSON tumblr response status part; the app reads none of it
 */
public class TumblrMeta {
}
