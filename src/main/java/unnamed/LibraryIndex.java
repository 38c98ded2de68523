/*
 * Builds a sorted index of track items: each item is attached to an Artist entry for every artist
 * name it carries and to one Album group. Keys and groups stay in comparator order through
 * binary-search insertion.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

public final class LibraryIndex {

	public List groups;
	public List items;
	private Comparator groupComparator;
	public List keys;
	private Comparator keyComparator;

	private LibraryIndex(List items) {
		AlbumTrackItem.albumTrackComparator();
		groupComparator = Album.albumComparator();
		keyComparator = Artist.artistComparator();
		this.items = items;
		groups = new ArrayList<Album>();
		keys = new ArrayList<Artist>();

		for(AlbumTrackItem i: (List<AlbumTrackItem>)this.items) {
			//gather library metadata
			for(String s: (Set<String>) i.getArtists()) {
				Artist artist = new Artist(s);
				// indexOf relies on Artist equality to find an existing entry; a new artist goes
				// in at the position binarySearch reports, so a result of -3 means index 2.
				int artistIndex = keys.indexOf(artist);
				if(artistIndex < 0) {
					int insertionIndex = Collections.binarySearch(keys, artist, keyComparator);
					if(insertionIndex < 0) keys.add(-insertionIndex - 1, artist);
				}
				else artist = (Artist)keys.get(artistIndex);
				artist.addTrack(i);
			}
			//arrange all library items into their respective groups
			Album album = new Album(i.getAlbumOrDefault());
			int index = groups.indexOf(album);
			// A new album receives the track before it is inserted; an existing one gets the track
			// added in place.
			if(index < 0) album.addTrack(i);
			else ((Album) groups.get(index)).addTrack(i);
			if(index < 0) {
				index = Collections.binarySearch(groups, album, groupComparator);
				if(index < 0) groups.add(-index - 1, album);
			}
		}
	}

	public static LibraryIndex create(List items) {
		return new LibraryIndex(items);
	}
}
