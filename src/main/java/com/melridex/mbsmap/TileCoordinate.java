/*
 * Identifies a tile by integer x and y for use as a hash key: equals compares both values and
 * hashCode is x*31+y, so (1, 2) gives 33.
 */
package com.melridex.mbsmap;

final class TileCoordinate {
    int x, y;

    public TileCoordinate(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public final boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        TileCoordinate tile = (TileCoordinate) o;

        if (x != tile.x) return false;
        if (y != tile.y) return false;

        return true;
    }

    public final int hashCode() {
        return x * 31 + y;
    }

    public final String toString() {
        return "Tile{" +
                "x=" + x +
                ", y=" + y +
                '}';
    }
}
