/*
 * Immutable pair of integer width and height that compares by value.
 */
package app.geometry;

import androidx.annotation.RecentlyNonNull;

public final class Size {
    public final int width;
    public final int height;

    public Size(@RecentlyNonNull int width, @RecentlyNonNull int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    @RecentlyNonNull
    public final boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (this == obj) {
            return true;
        }
        if (obj instanceof Size) {
            Size other = (Size) obj;
            if (this.width == other.width && this.height == other.height) {
                return true;
            }
        }
        return false;
    }

    @Override
    @RecentlyNonNull
    public final int hashCode() {
        // Width is rotated by 16 bits and then XORed with height, so swapped sizes usually hash
        // apart: 1x2 gives 65536^2 = 65538, while 2x1 gives 131072^1 = 131073.
        return height ^ ((width << 16) | (width >>> 16));
    }

    @Override
    @RecentlyNonNull
    public final String toString() {
        // Formats as width, an "x" and height, for example 640x480.
        return width + "x" + height;
    }
}
