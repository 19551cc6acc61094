alert('The language file SysLang.jtn or SysLang.jtn.bak could not be read.');
