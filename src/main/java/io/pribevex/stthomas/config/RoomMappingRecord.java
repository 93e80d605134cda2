/*
 * Named map type from string keys to integer lists, used for AppConfig room mapping values.
 */
package io.pribevex.stthomas.config;

import java.util.HashMap;
import java.util.List;

public class RoomMappingRecord extends HashMap<String, List<Integer>>{

}
