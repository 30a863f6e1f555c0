/*
 * Two-method callback: onSearch takes an episodes string and a category string, and onSearchDone
 * takes none.
 */
package com.rallerel.fliptvapp;

public interface SearchMovieListener {

    void onSearch(String episodes, String category);
    void onSearchDone();
}
