/*
 * Bottom navigation entries that FragmentNavigation addresses for drawables, badges and refresh.
 */
package GlobalObjects;

public enum BottomNavigationType {
    TIMELINE, CONVERSATION, SEND_IMAGE, PROFILE, HOME
}
