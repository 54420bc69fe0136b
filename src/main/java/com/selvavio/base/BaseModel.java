/*
 * Declares a class with no fields or methods of its own.
 */
package com.selvavio.base;

public class BaseModel {

}
