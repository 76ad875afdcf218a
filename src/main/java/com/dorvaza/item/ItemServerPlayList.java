package com.dorvaza.item;

import java.io.Serializable;

/**
 * A server playlist as ServerPlaylistListener hands it on; nothing reads its fields yet.
 */
public class ItemServerPlayList implements Serializable {
}
