/*
 * Callback that reports whether a re-authorization attempt succeeded.
 */
package GlobalObjects;

public interface AuthorizeHandler
{
    public void onReAuthorize(boolean success);
}
