/*
 * Declares an empty package-private class with no members.
 */
package fun.tgs.music.fragments;

class ArtistInfoFragment$1 {
}
