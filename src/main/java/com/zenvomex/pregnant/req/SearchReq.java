/*
 * Runs a search against API_SEARCH and returns a SearchRsp to the callback. The builder uses the
 * source argument to decide which field filters to include, then records the query, phase, source
 * and start offset. getContentParams serialises the result as the JSON body.
 */
package com.zenvomex.pregnant.req;

import com.zenvomex.base.net.BaseBuilder;
import com.zenvomex.base.net.BaseRequest;
import com.zenvomex.base.net.OnResponseCallback;
import com.zenvomex.pregnant.app.RequestConst;
import com.zenvomex.pregnant.rsp.SearchRsp;
import com.zenvomex.pregnant.rsp.UserRsp;

import java.util.List;

public class SearchReq extends BaseRequest<SearchRsp> {

    private static String TAG = SearchReq.class.getSimpleName();
    OnResponseCallback<SearchRsp> rsp;
    private ContentBuilder builder;

    public SearchReq(OnResponseCallback<SearchRsp> rsp, String q, String source,
            String phase, long start) {
        super(Method.POST, RequestConst.API_SEARCH, rsp, false);
        this.rsp = rsp;
        builder = new ContentBuilder(q, source, phase, start);
    }

    @Override
    protected String getContentParams() {
        return builder.builder();
    }

    public class ContentBuilder implements BaseBuilder {
    	
    	List<String> user_filter;
    	List<String> ask_filter;
    	List<String> doc_filter;

        String q;
        String start_index;
        String phase;
        String source;

        public ContentBuilder(String q, String source, String phase, long start) {
        	// source must be non-null, because equalsIgnoreCase is called on it. The match ignores
        	// case, so "Ask" or "ASK" also selects the user and ask filters. Any other value, such
        	// as "doc", sets only doc_filter and leaves the other two null.
        	if(source.equalsIgnoreCase("ask")){
    			user_filter = UserRsp.REQ_LITE;
    			ask_filter = SearchRsp.REQ_LITE;
    		}else{
    			doc_filter = SearchRsp.REQ_DOC_LITE;
    		}
            this.phase = phase;
            this.q = q;
            this.source = source;
            // start is sent as text, so 40 becomes "40".
            this.start_index = "" + start;
        }

        @Override
        public String builder() {
            return gson.toJson(this);
        }
    }
}
