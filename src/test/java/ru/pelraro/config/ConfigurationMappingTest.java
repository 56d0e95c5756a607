/*
 * Checks that a served configuration document reaches the app's Configuration: the document is
 * served through ServedConfig, fetched the way start-up does, and read back from
 * ConfigurationRepository. The first test fills every mapped section at once, each with some
 * entries or values the mappers don't know, and expects those dropped while the rest maps. The
 * second expects a document the mappers reject to leave the very same Configuration instance in
 * place, and a partial document to keep the defaults of every section it leaves out.
 */
package ru.pelraro.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import config.server.ConfigServer;
import java.util.Arrays;
import java.util.Collections;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import ru.pelraro.MailApplication;
import ru.pelraro.config.Configuration.TaxiPlateConfig.TemplateParam;
import ru.pelraro.logic.content.MailItemTransactionCategory;
import ru.pelraro.logic.content.PayFromLetterPlate;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.util.push.NotificationUpdater;

@RunWith(RobolectricTestRunner.class)
public class ConfigurationMappingTest {

    /**
     * The application serves as the context for serving, fetching and reading the configuration in
     * both tests.
     */
    private final MailApplication app = (MailApplication) RuntimeEnvironment.getApplication();

    @Test
    public void theMappersFillTheConfigurationDroppingWhatTheyDontKnow() throws Exception {
        // In the Java literal the four backslashes become two in the served JSON and one in the
        // regex, so the signature pattern reads .*@example\.org and must match the sample address
        // asserted below. Each section also carries something the mappers are expected to discard:
        // the 'ringtone' setting, the rule with the uncompilable '([' pattern, the 'lottery' plate
        // and category, the 'nowhere' feature, the 'unknown' push type, the 'dance' button and
        // 'altitude'.
        ServedConfig.serve(app, "{'config': {"
                + "'auth_flow': {'two_step_auth': {'enabled': true, 'enter_btn_position': 'Top'}},"
                + "'restore_auth_flow': {'enabled': true, 'minimum_delay': 30, 'time_points': [1, 5]},"
                + "'account_settings': [{'type': 'signature', 'value': 'Sent from my phone', 'pattern': '.*@example\\\\.org'},"
                + "  {'type': 'ringtone', 'value': 'x', 'pattern': '.*'}],"
                + "'appending_query_params_rules': [{'name': 'broken', 'url_validation_pattern': '(['},"
                + "  {'name': 'utm', 'required_attributes': ['a', 'a'], 'url_validation_pattern': 'https://.*',"
                + "   'target_url_location': 'href', 'query_params': {'utm_source': 'mail'}}],"
                + "'config_pairs': [{'key': 'k', 'value': 'v'}],"
                + "'promoted_by_pulsar_plates': [{'name': 'fines_view', 'value': ['42']}, {'name': 'lottery'}],"
                + "'promo_features': [{'id': 'menu_1', 'location': 'mailview_fragment', 'need_enable': true,"
                + "   'conditions': [{'type': '/merchant_id', 'key': '==', 'value': '42'}]},"
                + "  {'id': 'menu_2', 'location': 'nowhere', 'need_enable': false}],"
                + "'push_types': [{'name': 'single_message', 'categories': ['bills', 'lottery'], 'buttons': ['reply', 'dance']},"
                + "  {'name': 'unknown', 'buttons': ['reply']}],"
                + "'taxi_plates': [{'providers': ['taxi.app'], 'template_params_order': ['ADDRESS', 'altitude'],"
                + "   'template_params_open': ['LATITUDE', 'LONGITUDE']}],"
                + "'transaction_categories': [{'category': 'Bills', 'ids': [3, 9]}],"
                + "'ads_providers': ['mytarget', 'Google']}}");

        // The fetch still completes with OK, so dropping unknown entries does not count as a
        // failure.
        assertTrue(ServedConfig.fetch(app) instanceof CommandStatus.OK);

        Configuration configuration = ConfigurationRepository.from(app).getConfiguration();
        assertTrue(configuration.getTwoStepAuth().isEnabled());
        // The mixed-case 'Top' in the document still maps to TOP.
        assertSame(Configuration.TwoStepAuth.LoginButtonPosition.TOP, configuration.getTwoStepAuth().getLoginButtonPosition());
        // The restore_auth_flow section feeds the service chooser config, and 30 is its
        // minimum_delay.
        assertEquals(30, configuration.getServiceChooserConfig().getMinimumDelay());
        // Two account settings were served, and only the signature one is left.
        assertEquals(1, configuration.getAccountSettings().size());
        assertTrue(configuration.getAccountSettings().get(0).getPattern().matcher("me@example.org").matches());
        // The rule whose pattern doesn't compile is dropped rather than failing the fetch, unlike
        // a bad account-setting pattern in the next test.
        assertEquals(1, configuration.getAppendingQueryParamsRules().size());
        Configuration.AppendingQueryParamsRule rule = configuration.getAppendingQueryParamsRules().get(0);
        // The duplicated 'a' collapses into a one-element set.
        assertEquals(Collections.singleton("a"), rule.getRequiredAttributes());
        assertEquals("mail", rule.getQueryParams().get("utm_source"));
        assertEquals("v", configuration.getConfigPairs().get(0).getValue());
        // Of the two plates only fines_view survives, mapped to FINES_VIEW, with its value list
        // becoming the merchant ids.
        assertEquals(1, configuration.getPromotedByPulsarPlates().size());
        assertSame(PayFromLetterPlate.FINES_VIEW, configuration.getPromotedByPulsarPlates().get(0).getPlate());
        assertEquals(Collections.singletonList("42"), configuration.getPromotedByPulsarPlates().get(0).getMerchantIds());
        // The feature with location 'nowhere' is dropped, and the kept feature's condition takes
        // its variable from the condition's type field.
        assertEquals(1, configuration.getPromoFeatureConfigs().size());
        assertEquals("/merchant_id", configuration.getPromoFeatureConfigs().get(0).getConditions().get(0).getVariable());
        // The 'unknown' push type is dropped, and inside the kept one the 'lottery' category and
        // the 'dance' button are filtered out, leaving one of each.
        assertEquals(1, configuration.getPushTypes().size());
        PushMessageTypeConfig push = configuration.getPushTypes().get(0);
        assertEquals(Collections.singletonList(MailItemTransactionCategory.BILLS), push.getCategories());
        assertEquals(Collections.singletonList(NotificationUpdater.PushAction.REPLY), push.getNotificationButtons());
        // template_params_order becomes the title params without 'altitude', and
        // template_params_open becomes the subtitle params in the same order.
        Configuration.TaxiPlateConfig taxi = configuration.getTaxiPlateConfigs().get(0);
        assertEquals(Collections.singletonList(TemplateParam.ADDRESS), taxi.getTitleParams());
        assertEquals(Arrays.asList(TemplateParam.LATITUDE, TemplateParam.LONGITUDE), taxi.getSubtitleParams());
        // Every id in the category entry becomes a key of the map, so 9, like 3, resolves to
        // BILLS.
        assertSame(MailItemTransactionCategory.BILLS, configuration.getTransactionCategories().get(9));
        // Provider names come back upper-cased.
        assertEquals(Arrays.asList("MYTARGET", "GOOGLE"), configuration.getAdsProviders());
    }

    @Test
    public void aDocumentThatCantBeReadChangesNothingAndAPartialOneKeepsTheDefaults() throws Exception {
        // The empty document is served but never fetched, so before holds whatever configuration
        // the repository has at this point. The same server is reused for every document below.
        ConfigServer server = ServedConfig.serve(app, "{}");
        Configuration before = ConfigurationRepository.from(app).getConfiguration();
        // Each of these must fail as a whole: truncated JSON, an unknown button position, a promo
        // feature without need_enable, and an account setting whose pattern doesn't compile.
        for (String broken : new String[]{
                "{'config': ",
                "{'config': {'auth_flow': {'two_step_auth': {'enter_btn_position': 'middle'}}}}",
                "{'config': {'promo_features': [{'id': 'menu_1', 'location': 'mailview_fragment'}]}}",
                "{'config': {'account_settings': [{'type': 'signature', 'pattern': '(['}]}}"}) {
            server.setDocument(ServedConfig.json(broken));
            assertTrue(broken, ServedConfig.fetch(app) instanceof CommandStatus.ERROR);
            // assertSame rather than assertEquals, because a failed fetch must not even replace
            // the configuration object.
            assertSame(broken, before, ConfigurationRepository.from(app).getConfiguration());
        }

        // Only auth_flow.oauth_enabled is given, so every other section must fall back to its
        // default.
        server.setDocument(ServedConfig.json("{'config': {'auth_flow': {'oauth_enabled': true}}}"));
        assertTrue(ServedConfig.fetch(app) instanceof CommandStatus.OK);

        Configuration configuration = ConfigurationRepository.from(app).getConfiguration();
        assertTrue(configuration.isOAuthEnabled());
        assertFalse(configuration.isBetaStateEnabled());
        assertFalse(configuration.getTwoStepAuth().isEnabled());
        assertTrue(configuration.getPushTypes().isEmpty());
        server.stop();
    }
}
