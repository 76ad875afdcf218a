package com.dorvaza.item;

import java.io.Serializable;

/**
 * A home banner as HomeListener hands it on; nothing reads its fields yet.
 */
public class ItemHomeBanner implements Serializable {
}
