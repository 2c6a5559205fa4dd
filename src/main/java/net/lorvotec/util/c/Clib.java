/*
 * Empty class with no fields or methods.
 */
package net.lorvotec.util.c;

public class Clib {
}
