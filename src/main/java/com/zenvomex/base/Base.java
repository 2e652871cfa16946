package com.zenvomex.base;

/**
 * Common supertype of the data items (Ask, Answer, Doc, Notice, Ad, ...) that list models hold.
 */
public class Base {
}
