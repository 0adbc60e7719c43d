package eu.jalvirix.cordless.vox;

public class VoxClient {
	public static VoxClient getInstance() { return null; }
}
