package unnamed;

import org.json.JSONException;

public class GatedResponseHandler extends AccountSubscriptionParser {
	
	private boolean suppressPropagation;
	
	public GatedResponseHandler() {
		
	}
	
	/**
	 * Creates a handler that does not pass the response on to parseResponse2.
	 */
	public GatedResponseHandler(boolean important) {
	   
		// The flag is set whatever value is passed.
		suppressPropagation = true;

	}
	
	@Override
	public final void parseResponse(Object response) throws JSONException {
		// The base parsing always runs; parseResponse2 runs only when propagation is not
		// suppressed.
		super.parseResponse(response);
		
		// Otherwise propagate it down the chain
		if (!suppressPropagation) {
			parseResponse2(response);
		}
	}

}
