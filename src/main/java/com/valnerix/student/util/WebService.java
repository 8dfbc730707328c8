package com.valnerix.student.util;

import org.apache.http.NameValuePair;

import java.util.ArrayList;
import java.util.List;

public class WebService {

    /**
     * The form fields of one web service call.
     */
    public class Request {
        /**
         * Request is an inner, non-static class, so it is made through an instance: new
         * WebService().new Request().
         */
        public List<NameValuePair> KeyValuePairs = new ArrayList<>();
    }
}
