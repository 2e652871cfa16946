/*
 * Declares an empty class with no fields or methods.
 */
package com.zenvomex.pregnant;

public class FeedbackAgent {
}
