package com.privorio.fabric261;

import com.privorio.PrivoRio;
import com.privorio.core.TranslationEngine;
import com.privorio.core.services.TranslationService;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.fabricmc.fabric.api.client.message.v1.ClientSendMessageEvents;
import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;

/**
 * Tradução de SAÍDA: intercepta mensagens/comandos que o jogador envia via
 * {@link ClientSendMessageEvents}. Mensagens com prefixo de idioma têm o envio original
 * BLOQUEADO; a tradução roda num executor próprio e o resultado é oferecido ao jogador
 * no chat para ele enviar manualmente.
 */
public final class OutgoingTranslator {
    private OutgoingTranslator() {}

    private static TranslationService service;

    /**
     * Single thread, so outgoing translations run one at a time in the order they were submitted.
     * Daemon, so a pending translation never keeps the game from exiting.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "PrivoRio-Outgoing");
        t.setDaemon(true);
        return t;
    });

    public static void register(TranslationService svc) {
        service = svc;
        // Decide se o ORIGINAL segue ou é bloqueado (tradução sempre assíncrona).
        ClientSendMessageEvents.ALLOW_CHAT.register((String msg) -> handle(msg, false));
        ClientSendMessageEvents.ALLOW_COMMAND.register((String cmd) -> handle(cmd, true));
        // Remove SÓ o escape; qualquer outro texto é repassado INTACTO.
        ClientSendMessageEvents.MODIFY_CHAT.register(msg -> {
            // While inactive the text passes unchanged, matching handle(), which also lets
            // everything through.
            if (!active()) return msg;
            OutgoingPrefixParser.Parsed p = OutgoingPrefixParser.parse(msg);
            return p.kind() == OutgoingPrefixParser.Kind.ESCAPE ? p.text() : msg;
        });
        ClientSendMessageEvents.MODIFY_COMMAND.register(cmd -> {
            if (!active()) return cmd;
            OutgoingPrefixParser.Parsed p = OutgoingPrefixParser.parse(cmd);
            return p.kind() == OutgoingPrefixParser.Kind.ESCAPE ? p.text() : cmd;
        });
    }

    private static boolean active() {
        return PrivoRio.isActive() && PrivoRio.config.translateOutgoing;
    }

    /** Retorna true para deixar o envio seguir, false para bloqueá-lo. */
    private static boolean handle(String raw, boolean isCommand) {
        if (!active()) return true; // desativado: passa tudo, como se o mod não existisse

        OutgoingPrefixParser.Parsed parsed = OutgoingPrefixParser.parse(raw);
        switch (parsed.kind()) {
            case NONE -> {
                return true; // texto comum: passa sem alteração
            }
            case ESCAPE -> {
                return true; // MODIFY remove o escape e o pacote limpo segue
            }
            case INVALID_LANG -> {
                localLine(Component.literal("[PrivoRio] Idioma '" + parsed.lang()
                        + "' não existe — use " + String.join(", ", OutgoingPrefixParser.LANGS.keySet())).withStyle(ChatFormatting.RED));
                // An unknown language blocks the send. Only a local red line listing the accepted
                // LANGS keys appears.
                return false;
            }
            case TRANSLATE -> {
                translateAsync(parsed, isCommand, raw);
                // Returns at once and the result arrives later from the executor, so the original
                // text is never sent.
                return false;
            }
            default -> {
                return true;
            }
        }
    }

    private static void translateAsync(OutgoingPrefixParser.Parsed parsed, boolean isCommand, String raw) {
        final Minecraft client = Minecraft.getInstance();
        EXECUTOR.execute(() -> {
            try {
                // "auto" leaves source detection to the service. The target is the language taken
                // from the prefix.
                String translated = service.translate(parsed.text(), "auto", parsed.lang());
                // A null or blank answer counts as a failure, so the catch block offers the
                // original instead of an empty line.
                if (translated == null || translated.isBlank()) {
                    throw new IllegalStateException("resposta vazia do serviço");
                }
                // Limpeza de caracteres invisíveis (zero-width e BOM) devolvidos pelo serviço.
                String clean = translated.replaceAll("[\\u200B\\u200C\\u200D\\uFEFF]", "").strip();
                if (TranslationEngine.debug) {
                    System.out.println("[PrivoRio][debug] saída: '" + parsed.text()
                            + "' -> '" + clean + "' (" + parsed.lang() + ")");
                }
                // Command events carry the text without the leading slash, so it is put back here.
                // parsed.prefix() goes in front of the translated text.
                final String full = (isCommand ? "/" : "") + parsed.prefix() + clean;
                // Quem envia é o jogador: o texto traduzido só é oferecido, nunca enviado automaticamente.
                client.execute(() -> {
                    PrivoRio.engine.markOwn(clean); // echo nunca é re-traduzido
                    offer(client, full);
                });
            } catch (Exception ex) {
                System.err.println("[PrivoRio] Falha na tradução de saída: " + ex);
                // Oferece o ORIGINAL para o jogador reenviar manualmente (sem o $ do escape).
                final String original = (isCommand ? "/" : "") + stripDollar(raw, parsed.prefix().length());
                client.execute(() -> localLine(Component.literal("[PrivoRio] Não consegui traduzir — mensagem NÃO enviada. ")
                        .withStyle(ChatFormatting.RED)
                        .append(Component.literal("[recolocar original]")
                                .setStyle(Style.EMPTY.withColor(ChatFormatting.YELLOW).withUnderlined(true)
                                        .withClickEvent(new ClickEvent.SuggestCommand(original))))));
            }
        });
    }

    /**
     * Oferece o texto traduzido pronto para envio MANUAL: sem tela aberta, abre o chat já
     * preenchido; com alguma tela aberta, mostra uma linha local com "[colocar no chat]".
     */
    private static void offer(Minecraft client, String full) {
        if (client.screen == null) {
            // Campo JÁ TRADUZIDO; Enter envia.
            ChatScreen screen = new ChatScreen("", false);
            client.setScreen(screen);
            // insertText needs the input box that ChatScreen creates during setScreen, so keep
            // this order.
            screen.insertText(full, true);
        } else {
            localLine(Component.literal("[PrivoRio] → " + full + " ").withStyle(ChatFormatting.GRAY)
                    .append(Component.literal("[colocar no chat]")
                            .setStyle(Style.EMPTY.withColor(ChatFormatting.GREEN).withUnderlined(true)
                                    .withClickEvent(new ClickEvent.SuggestCommand(full)))));
        }
    }

    /** Linha informativa só no cliente (não vai ao servidor, nunca é traduzida). */
    private static void localLine(Component line) {
        Minecraft client = Minecraft.getInstance();
        // Returning before the flag is set means skipNextChat is never left raised with no local
        // line to consume it.
        if (client.gui == null) return;
        // Set right before adding, so PrivoRioHooks.chat consumes the flag on this very line
        // and leaves it untranslated.
        PrivoRioHooks.skipNextChat = true;
        client.gui.getChat().addClientSystemMessage(line);
    }

    private static String stripDollar(String raw, int i) {
        // Removes only the trigger '$' at i, the length of the parsed prefix. For example "$hello"
        // becomes "hello" and "US$5 $hello" becomes "US$5 hello".
        return raw.substring(0, i) + raw.substring(i + 1);
    }
}
