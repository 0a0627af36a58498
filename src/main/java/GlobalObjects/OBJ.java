/*
 * Empty generic base type that every obj_ model here extends, so ResponseData can bound the items
 * it stores.
 */
package GlobalObjects;

public class OBJ<T> {

}
