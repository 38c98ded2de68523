package unnamed;

/**
 * Tag type of the second SharedFilesLoadTask constructor, which InboxActivity calls with null.
 */
public final class InboxActivityAccessor
{
}
