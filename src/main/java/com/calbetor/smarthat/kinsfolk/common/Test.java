/*
 * Declares an empty public class with no fields, methods or behavior.
 */
package com.calbetor.smarthat.kinsfolk.common;

public class Test {
}
