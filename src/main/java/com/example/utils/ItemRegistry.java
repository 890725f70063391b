/*
 * Eager process-wide singleton holding two Quote lists. The getters return the live lists, so
 * every caller shares and mutates the same instances.
 */
package com.example.utils;

import java.util.ArrayList;

import app.quotes.model.Quote;

public class ItemRegistry {

    private static final ItemRegistry INSTANCE = new ItemRegistry();
    private ArrayList<Quote> firstList = new ArrayList<>();
    private ArrayList<Quote> secondList = new ArrayList<>();

    private ItemRegistry(){ }

    public static ItemRegistry getInstance() {
        return INSTANCE;
    }

    public ArrayList<Quote> getSecondList() {
        return secondList;
    }

    public ArrayList<Quote> getFirstList() {
        return firstList;
    }
}
