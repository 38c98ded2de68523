package unnamed;

/**
 * An empty part of a multipart POST; RequestUtil.executeRequest sends it through a
 * ProviderContentBody.
 */
final class NullPart {
}
