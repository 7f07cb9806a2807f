/*
 * Builds name-to-resource lookup tables for drawables, strings, string arrays, plurals and fonts,
 * and exposes each as a read-only extension property on Res. Each table is a lazy-initialised
 * mutable map that the matching collector functions fill on first read, so the collectors run once
 * per table and only when that property is first used. The getters return the map typed as Map,
 * which hides its mutators from callers.
 */
package myapplication.shared.generated.resources

import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.FontResource
import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.PluralStringResource
import org.jetbrains.compose.resources.StringArrayResource
import org.jetbrains.compose.resources.StringResource

@OptIn(InternalResourceApi::class)
private val drawableResourcesMap by lazy {
  val map = mutableMapOf<String, DrawableResource>()
  _collectCommonMainDrawable0Resources(map)
  map
}

@OptIn(InternalResourceApi::class)
private val stringResourcesMap by lazy {
  // Six collector calls in sequence fill this one shared map before it is returned, so a lookup
  // sees the combined entries of all six.
  val map = mutableMapOf<String, StringResource>()
  _collectCommonMainString2Resources(map)
  _collectCommonMainString1Resources(map)
  _collectCommonMainString5Resources(map)
  _collectCommonMainString4Resources(map)
  _collectCommonMainString0Resources(map)
  _collectCommonMainString3Resources(map)
  map
}

@OptIn(InternalResourceApi::class)
private val stringArrayResourcesMap by lazy {
  // No collector is called here, so this map stays empty and allStringArrayResources always
  // returns an empty map.
  val map = mutableMapOf<String, StringArrayResource>()
  
  map
}

@OptIn(InternalResourceApi::class)
private val pluralStringResourcesMap by lazy {
  val map = mutableMapOf<String, PluralStringResource>()
  _collectCommonMainPlurals0Resources(map)
  map
}

@OptIn(InternalResourceApi::class)
private val fontResourcesMap by lazy {
  val map = mutableMapOf<String, FontResource>()
  _collectCommonMainFont0Resources(map)
  map
}

@InternalResourceApi
public val Res.allDrawableResources: Map<String, DrawableResource>
  get() = drawableResourcesMap

@InternalResourceApi
public val Res.allStringResources: Map<String, StringResource>
  get() = stringResourcesMap

@InternalResourceApi
public val Res.allStringArrayResources: Map<String, StringArrayResource>
  get() = stringArrayResourcesMap

@InternalResourceApi
public val Res.allPluralStringResources:
    Map<String, PluralStringResource>
  get() = pluralStringResourcesMap

@InternalResourceApi
public val Res.allFontResources: Map<String, FontResource>
  get() = fontResourcesMap
