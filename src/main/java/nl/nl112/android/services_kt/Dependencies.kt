/*
 * Singleton holding the shared repositories and the string normaliser, created on first access.
 * Java code reaches it as DependenciesKt.INSTANCE.
 */
package nl.nl112.android.services_kt

import nl.nl112.android.services_kt.repositories.news.*
import nl.nl112.android.services_kt.repositories.p2000.*
import nl.nl112.android.services_kt.string.*

object DependenciesKt {
    val newsRepository: INewsRepository = NewsRepository()
    val pagerMessageRepository: IPagerMessageRepository = PagerMessageRepository()
    val stringNormalizer: IStringNormalizer = StringNormalizer()
}
