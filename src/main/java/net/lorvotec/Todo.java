/*
 * Declares an empty class with no fields, methods or behavior.
 */
package net.lorvotec;

public class Todo {

}
