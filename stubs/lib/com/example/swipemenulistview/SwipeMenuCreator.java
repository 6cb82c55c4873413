/*
 * Stand-in replacement of the SwipeMenuListView SwipeMenuCreator, written for this project.
 * Fills a row's menu with its items each time the menu is about to show.
 */
package com.example.swipemenulistview;

public interface SwipeMenuCreator {

	void create(SwipeMenu menu);
}
