/*
 * Plain data holder with six public String fields and no behavior of its own; each field starts
 * null until assigned.
 */
package Adapters.Models;

public class ContentListItem_Model
{
    public String id, favorite, duration, title, username, image;
}
