/*
 * Declares an empty MDL_image class with no members.
 */
package Model;

public class MDL_image {

}
