/*
 * Maps named icons to characters in an icon font. Each constant stores its character, given in its
 * declaration, and key() derives a dashed string from the constant's name.
 */
package IconDrawable.module;

import IconDrawable.Icon;

public enum FontAwesomeIcons implements Icon {

    ICON_WAIT('\ue856'),
    ICON_BOARD('\ue819'),
    ICON_VIDEO_IMAGE('\ue92e'),
    ICON_CHAT('\ue942'),
    ICON_SEARCH('\ue821'),
    ICON_LINK('\ue834'),
    ICON_IMAGE_PREVIEW('\ue924'),
    ICON_VIDEO_PREVIEW('\ue94f'),
    ICON_VIDEO_YOUTUBE_PREVIEW('\ue932'),
    ICON_ATTACH_PREVIEW('\ue835'),

    ICON_CANCEL_CIRCLE('\ue82c'),
    ICON_CIRCLE('\ue92b'),
    ICON_CANCEL('\ue82b'),

    ICON_LEFT('\ue881'),
    ICON_LEFT_MINI('\ue885'),
    ICON_LEFT_BIG('\ue889'),
    ICON_RIGHT('\ue882'),
    ICON_RIGHT_MINI('\ue886'),
    ICON_RIGHT_BIG('\ue88a'),
    ICON_REFRESH('\ue89e'),

    ICON_SEND('\ue8c4'),

    ICON_HOME('\ue833'),
    ICON_PROFILE('\ue80a'),
    ICON_USERS('\ue80b'),
    ICON_ADD_USER('\ue824'),

    ICON_UPLOAD_IMAGE('\ue827'),

    ICON_CONVERSATION('\ue91d'),
    ICON_TIMELINE('\ue91f'),
    ICON_TIMELINE_MUTE('\uf1f6')
    ;

    /**
     * Runs once per constant when the enum is initialized, storing the code point written in that
     * constant's declaration.
     */
    FontAwesomeIcons(char character) {
        this.character = character;
    }

    char character;

    @Override
    public String key() {
        // Replaces each underscore with a dash and leaves the case unchanged, so ICON_LEFT_MINI
        // becomes ICON-LEFT-MINI.
        return name().replace('_','-');
    }

    @Override
    public char character() {
        return character;
    }
}
