package com.rallerel.fliptvapp;

/**
 * JSON helper that ChannelsOneActivity keeps; the screens parse with org.json directly.
 */
public class JSONParser {
}
