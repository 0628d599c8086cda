/*
 * Declares an empty class with no fields or methods, so its instances carry no data.
 */
package com.ry.tlogistics.app.io.model;

public class User {

}
